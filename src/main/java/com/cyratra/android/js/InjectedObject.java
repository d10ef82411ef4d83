/*
 * Exposes methods to the page's JavaScript through @JavascriptInterface and relays them to the
 * JsWebViewBridge it holds. Those calls arrive on a WebView bridge thread, so click, render,
 * resize and flush calls are wrapped in small Runnables and posted to a main-looper Handler, while
 * queries answer directly. The runnables read this object's package fields (webViewManager,
 * context, publisherId), and release() nulls them, which is why the runnables and queries check
 * for null first. A one-shot init event from the page is passed to the observers registered before
 * it arrives.
 */
package com.cyratra.android.js;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.cyratra.android.integration_verifier.utility.IntegrationVerifierLog;
import com.cyratra.android.utils.Logger;

import java.util.ArrayList;

class InjectedObject {

    private static final String LOG_TAG = "g";

    /**
     * Null after release(); the queries return a default and the posted runnables return early
     * when they see null.
     */
    JsWebViewBridge webViewManager;
    private Handler handler;
    Context context;
    private ArrayList<JsDataCallback> jsInitObservers;
    /**
     * Once set to true it stays true, and observers added afterwards are refused because the event
     * will not come again.
     */
    private boolean isJsInitDone;
    /**
     * Filled later, when the page answers the script sent by RenderSuccessRunnable;
     * ItemClickRunnable reads it for the pre-click call, so it can still be null for a click that
     * comes before that answer.
     */
    String publisherId;

    InjectedObject(Context context, final JsWebViewBridge bridge) {
        this.context = context;
        webViewManager = bridge;
        // Bound to the main looper, so posted runnables run on the UI thread even though
        // JavaScript calls come in on another thread.
        handler = new Handler(Looper.getMainLooper());
        jsInitObservers = new ArrayList<>();
        isJsInitDone = false;
    }

    @JavascriptInterface
    public boolean isMonitoringEnabled() {
        return webViewManager != null && webViewManager.isSdkMonitorEnabled2();
    }

    @JavascriptInterface
    public String getDeviceData() {
        return webViewManager == null ? "" : webViewManager.getDeviceData();
    }

    @JavascriptInterface
    public void onMonitorDataRetrieved(String key, String value, String fieldInFolder) {
        if (webViewManager == null) {
            return;
        }
        if (webViewManager.isSdkMonitorEnabled2()) {
            webViewManager.sendPlacementUpdate(key, value, fieldInFolder);
        }
    }

    @JavascriptInterface
    public void onClick(String title, String pageUrl, String loggerUrl, boolean isOrganic, String itemId, String placementName) {
        Logger.logDebug(LOG_TAG, "onClick() called with: title = [" + title + "], pageUrl = [" + pageUrl + "], loggerUrl = [" + loggerUrl + "], isOrganic = [" + isOrganic + "], itemId = [" + itemId + "], placementName = [" + placementName + "]");
        // Posted rather than run inline so that the click listener and URL opening run on the main
        // thread.
        handler.post(new ItemClickRunnable(this, pageUrl, placementName, itemId, isOrganic, loggerUrl));
    }

    @JavascriptInterface
    public void handleAttributionClick(String url) {
        handler.post(new AttributionClickRunnable(this, url));
    }

    @JavascriptInterface
    public void onRenderSuccess(String placementId, int height) {
        handler.post(new RenderSuccessRunnable(this, placementId, height));
    }

    @JavascriptInterface
    public void onRenderFailure(String placementId, String errorReason) {
        handler.post(new RenderFailureRunnable(this, placementId, errorReason));
    }

    @JavascriptInterface
    public void onPlacementResize(String placementId, int height) {
        handler.post(new ResizeRunnable(this, placementId, height));
    }

    @JavascriptInterface
    public void onDataRetrieved(String key, String value) {
        // Only the publisher id key is recognised; any other key is logged and ignored.
        switch (key) {
            case "DATA_KEY_PUBLISHER_ID":
                publisherId = value;
                break;
            default:
                Logger.logError(LOG_TAG, "Unknown data key: " + key);
                break;
        }
    }

    @JavascriptInterface
    public String getExternalRects() {
        return webViewManager == null ? "" : webViewManager.getVisibleBounds();
    }

    @JavascriptInterface
    public boolean isAlive() {
        if (webViewManager != null) {
            Logger.logDebug(LOG_TAG, "isAlive: " + webViewManager.isBridgeReady());
            return webViewManager.isBridgeReady();
        }
        return false;
    }

    @JavascriptInterface
    public void collectPendingEvents() {
        handler.post(new ClearPendingRunnable(this));
    }

    @JavascriptInterface
    public int getLogLevel() {
        int logLevel = Logger.getLogLevel();
        // Maps the Android log priority to the page's scale: VERBOSE and DEBUG give 0, INFO gives
        // 1, WARN gives 2, and ERROR or any other value gives 3.
        switch (logLevel) {
            case android.util.Log.VERBOSE:
            case android.util.Log.DEBUG:
                return 0;
            case android.util.Log.INFO:
                return 1;
            case android.util.Log.WARN:
                return 2;
        }
        return 3;
    }

    static String getLogTag() {
        return LOG_TAG;
    }

    void release() {
        // Queued runnables are dropped first; nulling the shared fields then makes any runnable
        // posted later return early.
        handler.removeCallbacksAndMessages(null);
        webViewManager = null;
        jsInitObservers.clear();
        context = null;
    }

    void fireClickEvent(String url) {
        if (webViewManager == null) {
            return;
        }
        webViewManager.evaluateScript("taboolaMobile.fireClickEvent(\"" + url + "\")");
    }

    public void addJsInitDataObserver(JsDataCallback dataCallback) {
        // Observers must be added before the init event; a later one is logged and never called.
        if (!isJsInitDone) {
            jsInitObservers.add(dataCallback);
        } else {
            Logger.logError(LOG_TAG, "InjectedObject | addJsInitDataObserver | Not adding JsInitDataObserver. JS Init event already happened.");
            IntegrationVerifierLog.log("InjectedObject | addJsInitDataObserver | Not adding JsInitDataObserver. JS Init event already happened.");
        }
    }

    @JavascriptInterface
    public void onJsInitDataAvailable(String data) {
            // Runs on the JavaScript bridge thread, and the observers are called synchronously on
            // that thread in the order they were added.
            isJsInitDone = true;
            for (int i = 0; i < jsInitObservers.size(); i++) {
                jsInitObservers.get(i).onDataAvailable(data);
            }
    }
}
