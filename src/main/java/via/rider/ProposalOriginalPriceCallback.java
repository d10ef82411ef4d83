/*
 * Takes the Leanplum boolean for showing a proposal's original price, logs it, and stores it in
 * the A/B testing repository keyed by the variable name.
 */
package via.rider;

import com.leanplum.Var;
import com.leanplum.callbacks.VariableCallback;

class ProposalOriginalPriceCallback extends VariableCallback<Boolean> {
    final ViaRiderApplication application;

    ProposalOriginalPriceCallback(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void handle(Var<Boolean> variable) {
        try {
            application.logger.debug("leanplum variables - var loaded: proposalOriginalPrice=" + variable.value());
            application.abTestingRepository.setABBooleanVariable(variable.name(), variable.value());
        } catch (ClassCastException ex) {
            application.logVariableError(variable);
        }
    }
}
