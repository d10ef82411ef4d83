package via.rider;

import com.leanplum.Var;
import com.leanplum.callbacks.VariableCallback;

/** Stores the enable_app_theme A/B variable when Leanplum loads it; a wrongly typed value is logged. */
class EnableAppThemeCallback extends VariableCallback<Boolean> {

    final ViaRiderApplication application;

    EnableAppThemeCallback(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void handle(Var<Boolean> variable) {
        try {
            application.logger.debug("leanplum variables - var loaded: enable_app_theme=" + variable.value());
            application.abTestingRepository.setABBooleanVariable(variable.name(), variable.value());
        } catch (ClassCastException e) {
            application.logVariableError(variable);
        }
    }
}
