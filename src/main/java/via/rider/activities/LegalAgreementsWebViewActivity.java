/*
 * Builds intents for the legal pages and shows them in the base web view with JavaScript and back
 * navigation on. The static factories put a title and a URL under two extra keys. The terms and
 * privacy variants take the URL from the rider configuration repository. The page client is given
 * this activity, and showTermsOfUse and showPrivacyPolicy are public entry points that show the
 * progress indicator and load a page.
 */
package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import via.rider.repository.RiderConfigurationRepository;
import viavan.rider.R;

/**
 * The terms of use, privacy policy and other legal pages; links between them, PDFs, mail and phone
 * links are handled by {@link LegalAgreementsWebViewClient}.
 */
public class LegalAgreementsWebViewActivity extends BaseWebViewActivity {

    private static final String EXTRA_TITLE = "via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE";
    private static final String EXTRA_URL = "via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD";

    public static Intent createIntent(Context context, String title, String url) {
        return new Intent(context, LegalAgreementsWebViewActivity.class).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_URL, url);
    }

    public static Intent termsOfUseIntent(Context context, RiderConfigurationRepository repository) {
        return createIntent(context, context.getString(R.string.terms_of_use), repository.getTermsOfUseLink());
    }

    public static Intent privacyPolicyIntent(Context context, RiderConfigurationRepository repository) {
        return createIntent(context, context.getString(R.string.privacy_policy), repository.getPrivacyPolicyLink());
    }

    /**
     * The same intent as termsOfUseIntent; both names give one result.
     */
    public static Intent createTermsOfUseIntent(Context context, RiderConfigurationRepository repository) {
        return termsOfUseIntent(context, repository);
    }

    public static Intent createPrivacyPolicyIntent(Context context, RiderConfigurationRepository repository) {
        return privacyPolicyIntent(context, repository);
    }

    public static Intent buildMailIntent(Context context, String to, String subject, String body, String cc) {
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the recipient
        // goes in EXTRA_EMAIL rather than in the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // An empty or null cc adds no CC extra at all, rather than an empty recipient.
        if (!TextUtils.isEmpty(cc)) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        return intent;
    }

    public void showTermsOfUse() {
        setLoading(true);
        // Reads the link on each call, so a changed configuration value is picked up.
        getWebView().loadUrl(RiderConfigurationRepository.getInstance(this).getTermsOfUseLink());
    }

    public void showPrivacyPolicy() {
        setLoading(true);
        getWebView().loadUrl(RiderConfigurationRepository.getInstance(this).getPrivacyPolicyLink());
    }

    public void setLoading(boolean loading) {
        setProgressVisible(loading);
    }

    @Override
    protected boolean allowsBackNavigation() {
        return true;
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    @NonNull
    @Override
    protected WebViewClient createWebViewClient() {
        return new LegalAgreementsWebViewClient(this);
    }
}
