/*
 * Takes the Leanplum boolean that controls ignoring parallel proposal requests, logs it, and saves
 * it to the application's A/B testing repository keyed by the variable name.
 */
package via.rider;

import com.leanplum.Var;
import com.leanplum.callbacks.VariableCallback;

class IgnoreParallelProposalCallback extends VariableCallback<Boolean> {
    final ViaRiderApplication application;

    IgnoreParallelProposalCallback(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void handle(Var<Boolean> variable) {
        try {
            application.logger.debug("leanplum variables - var loaded: ignore_parallel_proposal_requests=" + variable.value());
            application.abTestingRepository.setABBooleanVariable(variable.name(), variable.value());
        } catch (ClassCastException ex) {
            application.logVariableError(variable);
        }
    }
}
