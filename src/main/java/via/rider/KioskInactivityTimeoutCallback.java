package via.rider;

import com.leanplum.Var;
import com.leanplum.callbacks.VariableCallback;

/** Stores the KioskInactivityTimeoutDuration A/B variable when Leanplum loads it; a wrongly typed value is logged. */
class KioskInactivityTimeoutCallback extends VariableCallback<Integer> {

    final ViaRiderApplication application;

    KioskInactivityTimeoutCallback(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void handle(Var<Integer> variable) {
        try {
            application.logger.debug("leanplum variables - var loaded: KioskInactivityTimeoutDuration=" + variable.value());
            application.saveAbIntegerVariable(variable);
        } catch (ClassCastException e) {
            application.logVariableError(variable);
        }
    }
}
