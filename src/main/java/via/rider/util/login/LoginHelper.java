/*
 * Decides how a rider logs in and drives the matching UI. openLoginPage checks the network and
 * picks an integration from the stored configuration. With SSO off it opens the plain login
 * screen. With SSO on it opens SSO login, or fetches the configuration first when none is stored.
 * SAML integrations request a login URL while a progress view is shown; other integrations open
 * web login at once. LoginSuccessCallback and LoginUrlCallback call back into openSsoLogin,
 * setViewVisibility and hideViewAndShowError to continue or end the flow.
 */
package via.rider.util.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.mparticle.MParticle;

import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.LoginActivity;
import via.rider.activities.WebLoginActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.event.signup.LoginScreenImpressionEvent;
import via.rider.config.FeatureFlags;
import via.rider.frontend.entity.login.Integration;
import via.rider.frontend.request.SsoLoginUrlRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.listeners.LoginErrorListener;
import via.rider.model.ProposalDeeplink;
import via.rider.util.Analytics;
import via.rider.util.CollectionUtils;
import via.rider.util.DialogUtils;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;

import viavan.rider.R;

/**
 * Help class wrapping multiple decisions about login url and integration and the required UI actions
 */
public final class LoginHelper {

    private static final Logger logger = Logger.getLogger(LoginHelper.class);

    /**
     * For SAML, the view v stays visible while the login URL is fetched asynchronously, and
     * LoginUrlCallback carries on. Any other type hides the view and starts web login with the
     * integration's existing login URL.
     */
    static void openSsoLogin(Integration integration, ViaRiderActivity activity, View v, String integrationName) {
        logger.info("openSSOLogin");

        // Putting the constant first keeps a null integration type from throwing and treats it as
        // non-SAML.
        boolean isSAMLIntegration = "SAML".equals(integration.getIntegrationType());

        if (isSAMLIntegration) {
            setViewVisibility(v, true);
            LoginHelper.requestLoginUrl(activity, integrationName, new LoginUrlCallback(v, integration, activity, integrationName));
        } else {
            setViewVisibility(v, false);
            LoginHelper.loginWithIntegration(activity, integration, integrationName);
        }
    }

    /**
     * Shared failure exit for the asynchronous callbacks: hides the progress view and shows the
     * generic server error dialog.
     */
    static void hideViewAndShowError(View v, ViaRiderActivity activity) {
        setViewVisibility(v, false);
        showServerErrorDialog(activity);
    }

    /**
     * The returned selector is already loaded from the stored configuration, so its getters are
     * ready to read.
     */
    public static IntegrationSelector createState() {
        IntegrationSelector loginRequestState = new IntegrationSelector();
        loginRequestState.reset();
        return loginRequestState;
    }

    public static void openLoginPage(ViaRiderActivity activity, View v, LoginScreenImpressionEvent.LoginScreen loginScreen) {
        logger.info("openLoginPage");
        if (!NetworkUtils.isNetworkConnected(activity)) {
            DialogUtils.showNoConnectionDialog(activity, (DialogInterface.OnClickListener) null);
            return;
        }

        // Selection here reads only stored settings; no network call is made.
        IntegrationSelector integrationSelector = LoginHelper.createState();

        Integration integration = integrationSelector.getIntegration();
        String integrationName = integrationSelector.getIntegrationName();

        if (FeatureFlags.SsoFlags.isEnabled()) {
            if (integration != null) {
                openSsoLogin(integration, activity, v, integrationName);
            } else {
                AccountResponse config = integrationSelector.getConfig();
                // With no stored configuration, the view is shown and a fetch starts.
                // LoginSuccessCallback then repeats the selection on the fetched data.
                if (config == null) {
                    setViewVisibility(v, true);
                    activity.fetchConfiguration(new LoginSuccessCallback(v, activity), false);
                } else {
                    // A stored configuration that yields no integration ends in the error dialog,
                    // not a refetch.
                    showServerErrorDialog(activity);
                }
            }
        } else {
            // With SSO off, the regular login activity opens even if an integration was found.
            startLoginActivity(activity, loginScreen);
        }
    }

    /**
     * A null view is ignored. Hiding uses GONE, so the view also gives up its layout space.
     */
    static void setViewVisibility(View view, boolean visible) {
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts WebLoginActivity with the title, login URL, redirect URL, integration name and
     * integration type under fully qualified extra keys.
     */
    private static void startWebLogin(ViaRiderActivity activity, Integration integration, String integrationName) {
        logger.info("WebLogin: login with IDM click");
        Intent intent = new Intent(activity, WebLoginActivity.class);
        // A pending proposal deeplink on the current intent is copied over, so the next activity
        // receives it too.
        if (activity.getIntent() != null && activity.getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) activity.getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", activity.getString(R.string.log_in_title));
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", integration.getLoginUrl());
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", integration.getRedirectUrl());
        intent.putExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_NAME", integrationName);
        intent.putExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_TYPE", integration.getIntegrationType());
        activity.startSlideActivityIfAllowed(intent, true);
    }

    /**
     * Opens LoginActivity for the given screen and forwards the same proposal deeplink extra as
     * web login.
     */
    private static void startLoginActivity(ViaRiderActivity activity, LoginScreenImpressionEvent.LoginScreen loginScreen) {
        Intent intent = LoginActivity.newIntent(activity, loginScreen);
        if (activity.getIntent() != null && activity.getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) activity.getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }
        activity.startSlideActivity(intent);
    }

    /**
     * Holds the chosen configuration, the integration and its name. The name comes from the SSO
     * integration-order flag.
     */
    public static class IntegrationSelector {
        private AccountResponse config;
        private Integration integration;
        private String integrationName;

        public Integration getIntegration() {
            return integration;
        }

        public String getIntegrationName() {
            return integrationName;
        }

        public AccountResponse getConfig() {
            return config;
        }

        IntegrationSelector reset() {
            // reset to last known settings
            return loadConfig(null);
        }

        /**
         * Passing null falls back to the configuration in the settings manager. Only the first
         * name in the order flag is tried. For example, order [a, b] with integrations {b} sets
         * integrationName to "a" but leaves integration unset, so callers see no integration.
         */
        IntegrationSelector loadConfig(AccountResponse config) {
            // reset to last known settings
            this.config = config == null ? ViaRiderApplication.getInstance().getSettingsManager().getConfiguration() : config;

            if (this.config != null) {
                Map<String, Integration> integrations = this.config.getIntegrations();
                // An empty or missing integration map or order list skips selection, which leaves
                // the name and integration null on a fresh selector.
                if (integrations != null && integrations.size() > 0) {
                    List<String> integrationsOrder = FeatureFlags.SsoFlags.getIntegrationOrder();
                    if (!CollectionUtils.isCollectionEmpty(integrationsOrder)) {
                        this.integrationName = integrationsOrder.get(0);
                        if (integrations.containsKey(this.integrationName)) {
                            this.integration = integrations.get(this.integrationName);
                        }
                    }
                }
            }

            return this;
        }
    }

    /**
     * Sends an SSO login URL request scoped to the activity's city and geocoder. The success
     * response or error goes to the listener if one was given.
     */
    private static void requestLoginUrl(
            final ViaRiderActivity activity,
            final String integrationName,
            final LoginErrorListener listener
    ) {
        new SsoLoginUrlRequest(
                activity.getCityId(),
                activity.getGeocoder(),
                integrationName,
                response -> {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                },
                error -> {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
        ).send();
    }

    /**
     * The click handler is a no-op, so the dialog just closes.
     */
    private static void showServerErrorDialog(ViaRiderActivity activity) {
        DialogUtils.showMessageDialog(activity, activity.getString(R.string.error_server), (dialog, which) -> {
            // do nothing
        });
    }

    /**
     * Connectivity is checked again here, which covers calls from LoginUrlCallback after its
     * request returns. The click is logged to analytics before web login opens.
     */
    public static void loginWithIntegration(ViaRiderActivity activity, Integration integration, String integrationName) {
        if (NetworkUtils.isNetworkConnected(activity)) {
            trackLoginClick(integrationName);
            startWebLogin(activity, integration, integrationName);
        } else {
            DialogUtils.showNoConnectionDialog(activity);
        }
    }

    /**
     * Records a transaction-type analytics event with the integration name as its third-party
     * attribute.
     */
    private static void trackLoginClick(String integrationName) {
        Analytics.logEventWithAttribute(
                "login_button_webpage_link",
                "3rd_party_name",
                integrationName,
                MParticle.EventType.Transaction
        );
    }

}
