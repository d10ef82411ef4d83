/*
 * Drives the login WebView for WebLoginActivity. Page starts show progress and hide the keyboard,
 * and page finishes hide progress unless the URL is a redirect. Outside SAML integration, redirect
 * URLs go back to the activity instead of loading. With SAML, redirects load normally, and when a
 * redirect page finishes, JavaScript passes the inner HTML of its first pre element to the page's
 * HtmlViewer interface. Both shouldOverrideUrlLoading overloads exist because newer platform
 * versions call the request-based one and older ones the String one.
 */
package via.rider.activities;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import via.rider.util.KeyboardUtils;

class LoginWebViewClient extends WebViewClient {
    final WebLoginActivity activity;

    LoginWebViewClient(WebLoginActivity owner) {
        activity = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // On a non-SAML redirect page the progress indicator is left showing and nothing else
        // happens here.
        if (!activity.isRedirectUrl(url)) {
            activity.setProgressVisible(false);
        } else if (activity.isSamlIntegration()) {
            // Read the raw response from the page's <pre> element
            view.loadUrl(
                    "javascript:window.HtmlViewer.getHTML(document.getElementsByTagName('pre')[0].innerHTML);");
        }

        WebLoginActivity.LOG.info("Login page finished: " + url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.setProgressVisible(true);

        KeyboardUtils.hideKeyboard(view.getContext());

        WebLoginActivity.LOG.info("Login page started: " + url);
    }

    @Override
    @Nullable
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // This callback runs for every resource request on a thread other than the UI thread; each
        // non-SAML request reaches handleRedirectRequest, and returning the super result still
        // lets it load.
        if (!activity.isSamlIntegration()) {
            activity.handleRedirectRequest(request);
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (!activity.isSamlIntegration() && (request.getUrl() != null) &&
                (activity.isRedirectUrl(request.getUrl().toString()))) {
            WebLoginActivity.LOG.info("Login page redirect: " + request.getUrl());

            activity.handleRedirectRequest(request);
            // Returning true stops the WebView from loading the redirect URL itself.
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!activity.isSamlIntegration() && activity.isRedirectUrl(url)) {
            WebLoginActivity.LOG.info("Login page redirect: " + url);

            // This overload has only a URL string, so it goes to handleUrl rather than
            // handleRedirectRequest.
            activity.handleUrl(url);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
