/*
 * Continues login after the configuration is fetched. It hides the progress view, selects an
 * integration from the fetched configuration and opens SSO login with it. When no integration is
 * found, it shows the server error dialog.
 */
package via.rider.util.login;

import android.view.View;

import via.rider.activities.ViaRiderActivity;
import via.rider.frontend.entity.login.Integration;
import via.rider.frontend.response.AccountResponse;
import via.rider.listeners.ConfigCallback;

final class LoginSuccessCallback implements ConfigCallback {
    final View view;
    final ViaRiderActivity activity;

    LoginSuccessCallback(View view, ViaRiderActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void onAccountReceived(AccountResponse config) {
        LoginHelper.setViewVisibility(view, false);
        LoginHelper.IntegrationSelector integrationSelector = new LoginHelper.IntegrationSelector();
        // A fresh selector loads the fetched configuration rather than the stored one; a null
        // config would fall back to stored settings.
        integrationSelector.loadConfig(config);
        Integration integration = integrationSelector.getIntegration();
        if (integration != null) {
            LoginHelper.openSsoLogin(integration, activity, view, integrationSelector.getIntegrationName());
        } else {
            LoginHelper.hideViewAndShowError(view, activity);
        }
    }
}
