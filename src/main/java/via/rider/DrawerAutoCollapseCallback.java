package via.rider;

import com.leanplum.Var;
import com.leanplum.callbacks.VariableCallback;

/** Stores the drawer_auto_collapse_time_in_sec A/B variable when Leanplum loads it; a wrongly typed value is logged. */
class DrawerAutoCollapseCallback extends VariableCallback<Integer> {

    final ViaRiderApplication application;

    DrawerAutoCollapseCallback(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void handle(Var<Integer> variable) {
        try {
            application.logger.debug("leanplum variables - var loaded: drawer_auto_collapse_time_in_sec=" + variable.value());
            application.saveAbIntegerVariable(variable);
        } catch (ClassCastException e) {
            application.logVariableError(variable);
        }
    }
}
