/*
 * Forwards JavaScript console output and alerts from the widget's WebView page to the Android log.
 */
package com.cyratra.android;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cyratra.android.utils.Logger;

class WidgetChromeClient extends WebChromeClient {
    final TaboolaWidget widget;
    /**
     * Log lines carry the simple name of WebChromeClient, not of this subclass.
     */
    private final String tag = WebChromeClient.class.getSimpleName();

    WidgetChromeClient(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        Log.d(tag, cm.message() + ", source: " + cm.sourceId() + " From line " + cm.lineNumber());
        // Returning true marks the message as handled, so WebView does not also apply its default
        // console handling.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Logger.logDebug(tag, "onJsAlert :: " + message);
        // Default alert handling is kept; this override only adds a debug log line.
        return super.onJsAlert(view, url, message, result);
    }
}
