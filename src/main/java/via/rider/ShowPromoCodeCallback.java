package via.rider;

import com.leanplum.Var;
import com.leanplum.callbacks.VariableCallback;

/** Stores the show_promocode_in_signup A/B variable when Leanplum loads it; a wrongly typed value is logged. */
class ShowPromoCodeCallback extends VariableCallback<Boolean> {

    final ViaRiderApplication application;

    ShowPromoCodeCallback(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void handle(Var<Boolean> variable) {
        try {
            application.logger.debug("leanplum variables - var loaded: show_promocode_in_signup=" + variable.value());
            application.abTestingRepository.setABBooleanVariable(variable.name(), variable.value());
        } catch (ClassCastException e) {
            application.logVariableError(variable);
        }
    }
}
