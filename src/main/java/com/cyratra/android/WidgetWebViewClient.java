/*
 * Reports WebView load errors to the widget as load failures. Both error callbacks end in
 * dispatchLoadFailed with the error's description.
 */
package com.cyratra.android;

import android.annotation.TargetApi;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WidgetWebViewClient extends WebViewClient {
    final TaboolaWidget widget;

    WidgetWebViewClient(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        widget.dispatchLoadFailed(description);
    }

    @TargetApi(23)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame errors count, so a failing subresource such as an image or script does
        // not fail the whole widget.
        if (request.isForMainFrame()) {
            // Routes through the older overload so both API levels share one failure path,
            // including the dispatchLoadFailed call.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }
}
