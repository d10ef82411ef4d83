package via.rider;

import com.leanplum.Var;
import com.leanplum.callbacks.VariableCallback;

/** Stores the proposalDropoffETA A/B variable when Leanplum loads it; a wrongly typed value is logged. */
class ProposalDropoffEtaCallback extends VariableCallback<String> {

    final ViaRiderApplication application;

    ProposalDropoffEtaCallback(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void handle(Var<String> variable) {
        try {
            application.logger.debug("leanplum variables - var loaded: proposalDropoffETA=" + variable.value());
            application.saveAbStringVariable(variable);
        } catch (ClassCastException e) {
            application.logVariableError(variable);
        }
    }
}
