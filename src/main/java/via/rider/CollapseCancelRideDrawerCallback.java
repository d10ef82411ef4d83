/*
 * Leanplum calls handle when collapse_cancel_ride_drawer loads; the Boolean is logged and written,
 * keyed by the variable's name, into the application's A/B testing repository. A
 * ClassCastException while reading or storing it goes to logVariableError.
 */
package via.rider;

import com.leanplum.Var;
import com.leanplum.callbacks.VariableCallback;

/** Stores the collapse_cancel_ride_drawer A/B variable when Leanplum loads it; a wrongly typed value is logged. */
class CollapseCancelRideDrawerCallback extends VariableCallback<Boolean> {

    final ViaRiderApplication application;

    CollapseCancelRideDrawerCallback(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void handle(Var<Boolean> variable) {
        try {
            application.logger.debug("leanplum variables - var loaded: collapse_cancel_ride_drawer=" + variable.value());
            // The repository call is inside the try, so a bad value type stops here and is handled
            // below.
            application.abTestingRepository.setABBooleanVariable(variable.name(), variable.value());
        } catch (ClassCastException e) {
            application.logVariableError(variable);
        }
    }
}
