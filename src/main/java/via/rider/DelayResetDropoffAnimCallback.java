/*
 * Takes the Leanplum integer variable for the drop-off animation reset delay, logs it, and stores
 * it in the A/B testing repository under the variable's own name.
 */
package via.rider;

import com.leanplum.Var;
import com.leanplum.callbacks.VariableCallback;

class DelayResetDropoffAnimCallback extends VariableCallback<Integer> {
    final ViaRiderApplication application;

    DelayResetDropoffAnimCallback(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void handle(Var<Integer> variable) {
        try {
            application.logger.debug("leanplum variables - var loaded: delay_reset_dropoff_anim=" + variable.value());
            application.abTestingRepository.setABIntegerVariable(variable.name(), variable.value());
        } catch (ClassCastException ex) {
            application.logVariableError(variable);
        }
    }
}
