package via.rider;

import com.leanplum.Var;
import com.leanplum.callbacks.VariableCallback;

/** Stores the battery_efficient_mode_threshold A/B variable when Leanplum loads it; a wrongly typed value is logged. */
class BatteryThresholdCallback extends VariableCallback<Integer> {

    final ViaRiderApplication application;

    BatteryThresholdCallback(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void handle(Var<Integer> variable) {
        try {
            application.logger.debug("leanplum variables - var loaded: battery_efficient_mode_threshold=" + variable.value());
            application.saveAbIntegerVariable(variable);
        } catch (ClassCastException e) {
            application.logVariableError(variable);
        }
    }
}
