/*
 * Leanplum calls handle once the enable_battery_efficient_mode variable has loaded; the value is
 * logged and then stored in the application's A/B testing repository. If reading the value throws
 * a ClassCastException, logVariableError gets the variable instead.
 */
package via.rider;

import com.leanplum.Var;
import com.leanplum.callbacks.VariableCallback;

/** Stores the enable_battery_efficient_mode A/B variable when Leanplum loads it; a wrongly typed value is logged. */
class BatteryEfficientModeCallback extends VariableCallback<Boolean> {

    final ViaRiderApplication application;

    BatteryEfficientModeCallback(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void handle(Var<Boolean> variable) {
        try {
            application.logger.debug("leanplum variables - var loaded: enable_battery_efficient_mode=" + variable.value());
            // The key is the variable's own name, so the stored entry matches the name Leanplum
            // reports.
            application.abTestingRepository.setABBooleanVariable(variable.name(), variable.value());
        } catch (ClassCastException e) {
            application.logVariableError(variable);
        }
    }
}
