/*
 * Takes the Leanplum boolean for monitoring timeouts, logs it, and records it in the application's
 * A/B testing repository under the variable's name.
 */
package via.rider;

import com.leanplum.Var;
import com.leanplum.callbacks.VariableCallback;

class MonitorTimeoutsCallback extends VariableCallback<Boolean> {
    final ViaRiderApplication application;

    MonitorTimeoutsCallback(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void handle(Var<Boolean> variable) {
        try {
            application.logger.debug("leanplum variables - var loaded: monitor_timeouts=" + variable.value());
            application.abTestingRepository.setABBooleanVariable(variable.name(), variable.value());
        } catch (ClassCastException ex) {
            application.logVariableError(variable);
        }
    }
}
