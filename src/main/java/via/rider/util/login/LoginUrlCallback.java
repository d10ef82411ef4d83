/*
 * Receives the answer to the SAML login URL request. A non-empty URL is stored on the integration
 * and web login starts. An empty URL or an API error hides the progress view and shows the server
 * error dialog.
 */
package via.rider.util.login;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import via.rider.activities.ViaRiderActivity;
import via.rider.frontend.entity.login.Integration;
import via.rider.frontend.error.APIError;
import via.rider.frontend.response.LoginUrlResponse;
import via.rider.listeners.LoginErrorListener;

final class LoginUrlCallback implements LoginErrorListener {

    final View view;
    final Integration integration;
    final ViaRiderActivity activity;
    final String integrationName;

    LoginUrlCallback(View view, Integration integration, ViaRiderActivity activity, String integrationName) {
        this.view = view;
        this.integration = integration;
        this.activity = activity;
        this.integrationName = integrationName;
    }

    @Override
    public void onSuccess(@NonNull LoginUrlResponse loginUrl) {
        // The view is hidden before branching, so it ends up gone in both outcomes.
        LoginHelper.setViewVisibility(view, false);
        String url = loginUrl.getUrl();
        if (!TextUtils.isEmpty(url)) {
            // This changes the shared Integration object, so startWebLogin reads this URL through
            // getLoginUrl.
            integration.setLoginUrl(url);
            LoginHelper.loginWithIntegration(activity, integration, integrationName);
        } else {
            LoginHelper.hideViewAndShowError(view, activity);
        }
    }

    @Override
    public void onError(APIError error) {
        LoginHelper.hideViewAndShowError(view, activity);
    }
}
