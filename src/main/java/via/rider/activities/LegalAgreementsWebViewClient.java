/*
 * Intercepts link loads in the legal agreements web view. Privacy-policy and terms-of-use links go
 * to the activity's own screens, PDFs are reloaded through an embedded online document viewer,
 * mailto: links open a mail intent and tel: links open the dialer. Anything else loads normally.
 * Finishing a page turns off the activity's loading state.
 */
package via.rider.activities;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/* package */ class LegalAgreementsWebViewClient extends WebViewClient {

    /* package */ final LegalAgreementsWebViewActivity activity;

    /* package */ LegalAgreementsWebViewClient(LegalAgreementsWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Loading is turned off after each finished page, including pages reached through the
        // redirects below.
        activity.setLoading(false);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            activity.getWebView().setWebViewClient(null);
            return super.shouldOverrideUrlLoading(view, url);
        }

        // links to the privacy policy or terms of use are handled by the activity itself
        if (url.contains("http://transit.example/privacy-policy")) {
            activity.showPrivacyPolicy();
            return true;
        }
        if (url.contains("http://transit.example/terms-of-use")) {
            activity.showTermsOfUse();
            return true;
        }
        // Matches ".pdf" anywhere in the URL, query included, and loads the viewer page with the
        // original URL encoded as its parameter.
        if (url.contains(".pdf")) {
            activity.getWebView().loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
            return true;
        }
        // Splits the mailto: link into recipient, subject, body and cc, and passes them to the
        // activity's mail intent builder.
        if (url.startsWith("mailto:")) {
            MailTo mt = MailTo.parse(url);
            Intent i = LegalAgreementsWebViewActivity.buildMailIntent(activity,
                    mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
            activity.startActivity(i);
            return true;
        }
        // Opens the dialer with the number already filled in, without placing the call; any other
        // URL is left to default loading.
        if (url.startsWith("tel:")) {
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            activity.startActivity(i);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
