package via.rider;

import com.leanplum.Var;
import com.leanplum.callbacks.VariableCallback;

/** Stores the KioskCountdownDurationAfterBooking A/B variable when Leanplum loads it; a wrongly typed value is logged. */
class KioskCountdownBookingCallback extends VariableCallback<Integer> {

    final ViaRiderApplication application;

    KioskCountdownBookingCallback(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void handle(Var<Integer> variable) {
        try {
            application.logger.debug("leanplum variables - var loaded: KioskCountdownDurationAfterBooking=" + variable.value());
            application.saveAbIntegerVariable(variable);
        } catch (ClassCastException e) {
            application.logVariableError(variable);
        }
    }
}
