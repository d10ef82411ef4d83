/*
 * Reports a failed placement render on the main thread to the WebView's render listener, if one is
 * set. When monitoring is on, it then sends a bounds update for the placement.
 */
package com.cyratra.android.js;

class RenderFailureRunnable implements Runnable {
    final InjectedObject bridge;
    final String placementId;
    final String errorReason;

    RenderFailureRunnable(InjectedObject bridge, String placementId, String errorReason) {
        this.bridge = bridge;
        this.placementId = placementId;
        this.errorReason = errorReason;
    }

    @Override
    public void run() {
        // Once the bridge is released, neither the listener nor the monitor is told.
        if (bridge.webViewManager == null) {
            return;
        }
        OnRenderListener renderListener = bridge.webViewManager.getRenderListener();
        if (renderListener != null) {
            renderListener.onRenderFailed(bridge.webViewManager.getWebView(), placementId, errorReason);
        }
        if (bridge.webViewManager.isSdkMonitorEnabled2()) {
            bridge.webViewManager.postBoundsUpdate(placementId);
        }
    }
}
