/*
 * Handles changes to the rider_ab05 Leanplum variable by logging the new value and storing it
 * through the application's saveAbStringVariable. A ClassCastException raised while reading the
 * value goes to logVariableError instead.
 */
package via.rider;

import com.leanplum.Var;
import com.leanplum.callbacks.VariableCallback;

class Ab05VariableCallback extends VariableCallback<String> {
    final ViaRiderApplication application;

    Ab05VariableCallback(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void handle(Var<String> var) {
        try {
            application.logger.debug("leanplum variables - var loaded: rider_ab05=" + var.value());
            application.saveAbStringVariable(var);
        } catch (ClassCastException e) {
            application.logVariableError(var);
        }
    }
}
