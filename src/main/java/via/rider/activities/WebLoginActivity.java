/*
 * Runs an external web login in a WebView and turns its outcome into app navigation. On the URL
 * path, handleRedirectRequest and handleUrl take requested URLs. A URL starting with the
 * configured redirect URL is requested again off the main thread, and the rider account data is
 * read from a response header. On the SAML path, page HTML arrives through the HtmlBridge
 * JavaScript interface and the data is read from a JSON field instead. Both paths end in one of
 * three outcomes: sign-up for a new rider, saved credentials and the home screen for an existing
 * rider, or an error dialog that closes the screen.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.leanplum.Leanplum;
import com.mparticle.MParticle;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;
import via.rider.frontend.entity.general.LoginErrorResponse;
import via.rider.frontend.entity.login.ExistingRiderAccount;
import via.rider.frontend.entity.login.NewRiderAccount;
import via.rider.frontend.entity.login.RiderAccountData;
import via.rider.config.FeatureFlags;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;
import via.rider.model.UserHelpInfo;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.util.Analytics;
import via.rider.util.DialogUtils;
import via.rider.util.Logger;
import via.rider.util.Optional;
import via.rider.util.UiUtils;

import viavan.rider.R;

public class WebLoginActivity extends BaseWebViewActivity {

    static final Logger LOG = Logger.getLogger(WebLoginActivity.class);

    /**
     * Holds the subscription of the latest account lookup so onDestroy can dispose of it.
     */
    private Disposable accountSubscription;

    // Receives the page HTML from the SAML login page
    class HtmlBridge {

        public HtmlBridge() {}

        @JavascriptInterface
        public void getHTML(String html)
        {
            loadAccountDataFromHtml(html);
        }
    }

    final String getIntegrationName() {
        return getIntent().getStringExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_NAME");
    }

    private void stopPageLoading() {
        LOG.debug("WebLogin: stop loading web page");
        // Posted through runOnMain so the WebView is only touched on the main thread.
        UiUtils.runOnMain(() -> getWebView().stopLoading());
    }

    /**
     * Only the exact, case-sensitive value "SAML" selects the HTML bridge path; a missing extra
     * counts as not SAML.
     */
    final boolean isSamlIntegration() {
        final String type = getIntent().getStringExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_TYPE");
        return "SAML".equals(type);
    }

    /**
     * Blocking HTTP GET of the redirect URL, so it must run off the main thread, as handleUrl
     * arranges. It returns the account data parsed from the response header. It returns null when
     * the header is missing or empty, when parsing fails, or when the request throws an
     * IOException.
     */
    private RiderAccountData fetchAccountData(@NonNull String url) {
        LOG.debug("WebLogin: requesting " + url);
        try {
            final Request request = new Request.Builder().url(url).build();

            // A new client with 30-second connect, read and write timeouts is built for each call.
            final OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
            // try-with-resources closes the response on every exit path.
            try (final Response response = httpClient.newCall(request).execute()) {

            if (response != null && response.body() != null) {
                final String log = "WebLogin: response: " + response.request().url().toString() + "\n" +
                        "code = " + response.code();
                LOG.debug(log);

                // The empty default makes a missing header fall through to the null return, just
                // like an empty one.
                final String data = response.header("X-rider-account-data", "");
                if (!TextUtils.isEmpty(data)) {
                    return parseAccountData(data);
                }
            }

            return null;
            }

        } catch (IOException e) {
            LOG.error("WebLogin: error, " + Log.getStackTraceString(e), e);
            return null;
        }
    }

    /**
     * Matches by prefix, so the configured redirect URL followed by a query string or further path
     * still counts. A null or empty URL or redirect extra never matches.
     */
    final boolean isRedirectUrl(String url) {
        final String redirectUrl = getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL");
        final boolean isUrl = !TextUtils.isEmpty(url) && !TextUtils.isEmpty(redirectUrl) && url.startsWith(redirectUrl);

        if (isUrl) {
            LOG.debug("Found redirect url: " + url);
        }

        return isUrl;
    }

    /**
     * Parses the data with enums read through their toString values and with unknown properties
     * treated as errors. Any exception is logged and turned into a null result rather than thrown.
     */
    private static RiderAccountData parseAccountData(@NonNull String data) throws IOException {
        RiderAccountData accountData;
        try {
            final ObjectMapper mapper = new ObjectMapper();
            mapper.enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING);
            mapper.enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            accountData = mapper.readValue(data, RiderAccountData.class);
        } catch (Exception e) {
            accountData = null;
            LOG.error("Failed to parse RiderAccountData", e);
        }
        return accountData;
    }

    /**
     * Handles HTML delivered by the SAML page. The WebView is hidden at once, the JSON is
     * extracted on a new thread, and the outcome is dispatched on the main thread. When extraction
     * yields nothing or an empty string, no handler runs and no dialog is shown.
     */
    private void loadAccountDataFromHtml(String html) {
        UiUtils.runOnMain(() -> getWebView().setVisibility(View.INVISIBLE));
        // The possibly null JSON is wrapped in an Optional because an RxJava Single cannot emit
        // null.
        accountSubscription = Single.fromCallable(() -> Optional.ofNullable(extractAccountDataJson(html)))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isPresent()) {
                        final String data = result.get();
                        if (!TextUtils.isEmpty(data)) {
                            final RiderAccountData accountData = parseAccountData(data);
                            if (accountData != null) {
                                // When both are present, an existing account takes precedence over
                                // a new one; data with neither leads to the error it carries.
                                if (accountData.getExistingRiderAccount() != null) {
                                    onExistingUser(accountData.getExistingRiderAccount());
                                    trackLoginSuccess(false);
                                } else if (accountData.getNewRiderAccount() != null) {
                                    onNewUser(accountData.getNewRiderAccount());
                                    trackLoginSuccess(true);
                                } else {
                                    onLoginError(accountData.getError());
                                }
                            } else {
                                // Data that cannot be parsed gets the generic server-error dialog.
                                onLoginError((LoginErrorResponse) null);
                            }
                        }
                    }
                }, throwable -> onLoginError((LoginErrorResponse) null));
    }

    /**
     * Only URLs that match the redirect prefix are acted on. The lookup runs off the main thread
     * and dispatches the same three outcomes as the HTML path. An empty result or any thrown error
     * leads to the generic error dialog.
     */
    final void handleUrl(String url) {
        if (isRedirectUrl(url)) {
            UiUtils.runOnMain(() -> getWebView().setVisibility(View.INVISIBLE));
            accountSubscription = Single.fromCallable(() -> Optional.ofNullable(fetchAccountData(url)))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        if (result.isPresent()) {
                            if (result.get().getExistingRiderAccount() != null) {
                                onExistingUser(result.get().getExistingRiderAccount());
                                trackLoginSuccess(false);
                            } else if (result.get().getNewRiderAccount() != null) {
                                onNewUser(result.get().getNewRiderAccount());
                                trackLoginSuccess(true);
                            } else {
                                onLoginError(result.get().getError());
                            }
                        } else {
                            onLoginError((LoginErrorResponse) null);
                        }
                    }, throwable -> onLoginError((LoginErrorResponse) null));
        }
    }

    @Override
    @NonNull
    protected WebViewClient createWebViewClient() {
        return new LoginWebViewClient(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setProgressVisible(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing keeps a lookup still in flight from delivering results after the activity is
        // gone; the field is then cleared so disposal happens only once.
        if (accountSubscription != null) {
            accountSubscription.dispose();
            accountSubscription = null;
        }
    }

    /**
     * The input must itself parse as a JSON object whose X-rider-account-data field is an object;
     * that field is returned re-serialised as text. Empty input gives null, and any parse failure
     * is logged and also gives null.
     */
    private String extractAccountDataJson(@NonNull String url) {
        LOG.debug("WebLogin: reading account data from page");

        try {
            if (!TextUtils.isEmpty(url)) {
                JSONObject jsonObject = new JSONObject(url);

                String accountData = jsonObject.getJSONObject("X-rider-account-data").toString();
                return accountData;
            }

            return null;

        } catch (Exception e) {
            LOG.error("WebLogin: error, " + Log.getStackTraceString(e), e);
            return null;
        }
    }

    @Override
    protected void configureWebView(WebView webView) {

        // For SAML only, the bridge is registered before the base configuration under the
        // JavaScript name HtmlViewer, which page script uses to call getHTML.
        if (isSamlIntegration()) {
            getWebView().addJavascriptInterface(new HtmlBridge(), "HtmlViewer");
        }

        super.configureWebView(webView);

        final WebSettings settings = getWebView().getSettings();
        // Content access and file access are turned off, including access from file URLs, for the
        // login WebView.
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // Clearing every cookie and flushing the store starts each login without cookies from
        // earlier sessions.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    @Override
    protected boolean allowsBackNavigation() {
        return false;
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    /**
     * Logs webpage_login_success as a transaction event, with attributes built from the new-user
     * flag.
     */
    private void trackLoginSuccess(boolean isNewUser) {
        Map<String, String> logAttrMap = new WebLoginParamsMap(this, isNewUser);

        Analytics.logEventWithAttributes("webpage_login_success", MParticle.EventType.Transaction, logAttrMap);
    }

    void handleRedirectRequest(WebResourceRequest request) {
        // A missing request or URL is ignored.
        if (request == null || request.getUrl() == null) {
            return;
        }

        final String url = request.getUrl().toString();
        handleUrl(url);
    }

    /**
     * Sends a new rider to sign-up with the external login details, the flags and a profile
     * prefilled from the account. This screen is then finished so it is not left on the back
     * stack.
     */
    private void onNewUser(@NonNull NewRiderAccount account) {
        LOG.debug("WebLogin: onNewUser");

        stopPageLoading();

        final Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("external_login_details_extra", account.getExternalLoginDetails());
        intent.putExtra("missing_details_message", account.getMissingDetailsMessage());
        intent.putExtra("is_idm_login_extra", true);
        intent.putExtra("overrideBlockSignup", account.getOverrideBlockSignup());
        // A fresh random UUID is generated for each hand-off.
        intent.putExtra("profile_deeplink_extra", new ProfileDeeplink(account.getFirstName(),
                account.getLastName(),
                account.getPhoneNumber(),
                account.getEmail(),
                UUID.randomUUID().toString(),
                "",
                account.getCountryCode()));
        startActivity(intent);
        finish();
    }

    private void onExistingUser(@NonNull ExistingRiderAccount me) {
        LOG.debug("WebLogin: onExistingUser");

        stopPageLoading();

        // The whosAsking id keys the AppsFlyer customer id (when that feature flag is on), the
        // help-info record and the saved credentials.
        final long whosAskingId = me.getWhosAsking().getId();
        if (FeatureFlags.AppsFlyerUserId.isEnabled()) {
            AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(whosAskingId));
        }

        final UserHelpInfoRepository helpInfoRepository = new UserHelpInfoRepository(this);
        final UserHelpInfo helpInfo = helpInfoRepository.getUserHelpInfoById(whosAskingId);
        // A help-info record marked unseen is created only when none exists for this user, so
        // repeat logins keep the stored state.
        if (helpInfo == null) {
            final UserHelpInfo info = new UserHelpInfo(whosAskingId);
            info.setSeen(false);
            helpInfoRepository.add(info);
        }
        credentialsRepository.saveCredentials(whosAskingId, me.getWhosAsking().getAuthToken());

        Leanplum.forceContentUpdate();

        loginEmailRepository.setIsIdmLogin(true);

        final Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task, this activity included,
        // before home starts; that is why no finish() call follows.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // A proposal deeplink from the launch intent is forwarded to the home screen.
        if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra",
                    (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }

        intent.putExtra("via.rider.activities.AbstractHomeActivity.IS_AFTER_LOGIN_EXTRA", true);

        startActivity(intent);
    }

    /**
     * Shows the error's announcement when it has one, using its title, its body and the label of
     * its first button, which must exist. Otherwise a generic server-error dialog is shown. Either
     * dialog closes this activity when its button is pressed.
     */
    private void onLoginError(@Nullable LoginErrorResponse error) {
        if (error != null && error.getAnnouncement() != null) {
            final EmailVerificationAnnouncement announcement = error.getAnnouncement();
            LOG.debug("WebLogin: onError = " + announcement.getBody());
            DialogUtils.showDialog(this, announcement.getTitle(),
                    announcement.getBody(),
                    announcement.getButtons().get(0).getLabel(),
                    (dialog, which) -> finish());
        } else {
            DialogUtils.showMessageDialog(this, getString(R.string.error_server),
                    (dialog, which) -> finish());
        }
    }

}
