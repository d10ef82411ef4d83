/*
 * Handles changes to the rider_ab07 Leanplum variable by logging the value and storing it through
 * saveAbStringVariable. A ClassCastException while reading the value is routed to the
 * application's logVariableError, and nothing is stored.
 */
package via.rider;

import com.leanplum.Var;
import com.leanplum.callbacks.VariableCallback;

class Ab07VariableCallback extends VariableCallback<String> {
    final ViaRiderApplication application;

    Ab07VariableCallback(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void handle(Var<String> var) {
        try {
            application.logger.debug("leanplum variables - var loaded: rider_ab07=" + var.value());
            application.saveAbStringVariable(var);
        } catch (ClassCastException e) {
            application.logVariableError(var);
        }
    }
}
