/*
 * Takes the rider_ab03 Leanplum string variable, logs it, and hands the whole variable to the
 * application's saveAbStringVariable.
 */
package via.rider;

import com.leanplum.Var;
import com.leanplum.callbacks.VariableCallback;

class RiderAb03Callback extends VariableCallback<String> {
    final ViaRiderApplication application;

    RiderAb03Callback(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void handle(Var<String> variable) {
        try {
            application.logger.debug("leanplum variables - var loaded: rider_ab03=" + variable.value());
            application.saveAbStringVariable(variable);
        } catch (ClassCastException ex) {
            application.logVariableError(variable);
        }
    }
}
