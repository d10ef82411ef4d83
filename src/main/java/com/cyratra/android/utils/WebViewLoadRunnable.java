/*
 * Posted by PopupDialogFragment.onViewCreated. It configures the WebView first, so settings,
 * cookies and the client that hides the progress bar are in place before the fragment's url loads.
 */
package com.cyratra.android.utils;

import android.webkit.WebView;

class WebViewLoadRunnable implements  Runnable {
    final PopupDialogFragment popup;
    final WebView view;

    WebViewLoadRunnable(PopupDialogFragment popup, WebView view) {
        this.popup = popup;
        this.view = view;
    }

    @Override
    public void run() {
        popup.configureWebView(view);
        view.loadUrl(popup.url);
    }
}
