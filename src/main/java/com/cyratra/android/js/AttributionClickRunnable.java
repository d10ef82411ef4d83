/*
 * Handles an attribution click from the page on the main thread. The URL is shown in a popup when
 * possible, and otherwise opened through the shared URL opener in TaboolaJs.
 */
package com.cyratra.android.js;

import android.content.Context;

import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.PopupHelper;

class AttributionClickRunnable implements Runnable {
    final InjectedObject bridge;
    final String url;

    AttributionClickRunnable(InjectedObject bridge, String url) {
        this.bridge = bridge;
        this.url = url;
    }

    @Override
    public void run() {
        // A released bridge has no WebView to take a context from, so the click is dropped.
        if (bridge.webViewManager == null) {
            return;
        }
        Context context = bridge.webViewManager.getWebView().getContext();
        if (!PopupHelper.openPopup(context, url)) {
            Logger.logDebug(InjectedObject.getLogTag(), "failed to open popup, so opening browser");
            TaboolaJs.getInstance().openUrlInTabsOrBrowser(context, url);
        }
    }
}
