/*
 * WebViewClient for WebVerificationActivity that ties page loading to the activity's progress
 * indicator and detects the verification redirect. Each page start closes the keyboard and shows
 * progress, and each page finish hides it. Both shouldOverrideUrlLoading overloads test the URL
 * with isRedirectUrl. A match calls onVerificationSuccess and returns true, so the WebView does
 * not load that URL; otherwise the default handling applies.
 */
package via.rider.activities;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import via.rider.util.KeyboardUtils;

class VerificationWebViewClient extends WebViewClient {
    final WebVerificationActivity activity;

    VerificationWebViewClient(WebVerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebVerificationActivity.LOG.debug("Page finished: " + url);
        activity.setProgressVisible(false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap icon) {
        super.onPageStarted(view, url, icon);
        WebVerificationActivity.LOG.debug("Page started: " + url);
        KeyboardUtils.closeKeyboard(view.getContext());
        activity.setProgressVisible(true);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (activity.isRedirectUrl(url)) {
            activity.onVerificationSuccess();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * This WebResourceRequest overload is the one Android calls on newer versions, and the String
     * overload serves older ones, so both apply the same redirect check.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (activity.isRedirectUrl(request.getUrl().toString())) {
            activity.onVerificationSuccess();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
    }
}
