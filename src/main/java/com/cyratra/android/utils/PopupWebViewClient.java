/*
 * Hides the popup's progress bar once the WebView finishes loading a page.
 */
package com.cyratra.android.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PopupWebViewClient extends WebViewClient {
    final PopupDialogFragment popup;

    PopupWebViewClient(PopupDialogFragment popup) {
        this.popup = popup;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // progressBar is null after onDetach, so a page that finishes after the dialog is gone
        // changes nothing.
        if (popup.progressBar != null) {
            popup.progressBar.hide();
        }
    }
}
