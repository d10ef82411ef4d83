/*
 * Handles changes to the rider_ab06 Leanplum variable by logging the value and saving it with
 * saveAbStringVariable. If reading the value throws a ClassCastException, logVariableError records
 * the variable and nothing is saved.
 */
package via.rider;

import com.leanplum.Var;
import com.leanplum.callbacks.VariableCallback;

class Ab06VariableCallback extends VariableCallback<String> {
    final ViaRiderApplication application;

    Ab06VariableCallback(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void handle(Var<String> var) {
        try {
            application.logger.debug("leanplum variables - var loaded: rider_ab06=" + var.value());
            application.saveAbStringVariable(var);
        } catch (ClassCastException e) {
            application.logVariableError(var);
        }
    }
}
