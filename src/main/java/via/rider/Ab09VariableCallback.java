package via.rider;

import com.leanplum.Var;
import com.leanplum.callbacks.VariableCallback;

/** Stores the rider_ab09 A/B variable when Leanplum loads it; a wrongly typed value is logged. */
class Ab09VariableCallback extends VariableCallback<String> {

    final ViaRiderApplication application;

    Ab09VariableCallback(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void handle(Var<String> variable) {
        try {
            application.logger.debug("leanplum variables - var loaded: rider_ab09=" + variable.value());
            application.saveAbStringVariable(variable);
        } catch (ClassCastException e) {
            application.logVariableError(variable);
        }
    }
}
