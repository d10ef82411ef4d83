/*
 * Passes a placement height change from the page to the WebView's resize listener on the main
 * thread. It does nothing if the bridge is released or no listener is set.
 */
package com.cyratra.android.js;

class ResizeRunnable implements Runnable {
    final InjectedObject bridge;
    final String placementId;
    final int height;

    ResizeRunnable(InjectedObject bridge, String placementId, int height) {
        this.bridge = bridge;
        this.placementId = placementId;
        this.height = height;
    }

    @Override
    public void run() {
        if (bridge.webViewManager == null) {
            return;
        }
        OnResizeListener listener = bridge.webViewManager.getResizeListener();
        if (listener != null) {
            listener.onResize(bridge.webViewManager.getWebView(), placementId, height);
        }
    }
}
