/*
 * Handles a successful render on the main thread. It asks the page for its publisher id, turns on
 * rectangle notifications, and notifies the resize listener before the render listener. When
 * monitoring is on, it then reports the placement to the monitor.
 */
package com.cyratra.android.js;

class RenderSuccessRunnable implements Runnable {
    final InjectedObject bridge;
    final String placementId;
    /**
     * Holds the height that InjectedObject.onRenderSuccess received.
     */
    final int position;
    RenderSuccessRunnable(InjectedObject bridge, String placementId, int position) {
        this.bridge = bridge;
        this.placementId = placementId;
        this.position = position;
    }
    @Override
    public void run() {
        if (bridge.webViewManager == null) {
            return;
        }

        // The page answers by calling onDataRetrieved on the injected object with the publisher id
        // key, which fills InjectedObject.publisherId later and not during this run.
        final String script = String.format("%1$s.onDataRetrieved(\"%2$s\", taboolaMobile.getPublisherId())",
                TaboolaJs.INJECTED_OBJECT_NAME,
                "DATA_KEY_PUBLISHER_ID");
        bridge.webViewManager.evaluateScript(script);
        bridge.webViewManager.setRectNotifyEnabled(true);

        OnResizeListener resizeListener = bridge.webViewManager.getResizeListener();
        if (resizeListener != null) {
            resizeListener.onResize(bridge.webViewManager.getWebView(), placementId, position);
        }
        OnRenderListener renderListener = bridge.webViewManager.getRenderListener();
        if (renderListener != null) {
            renderListener.onRenderSuccessful(bridge.webViewManager.getWebView(), placementId, position);
        }
        if (bridge.webViewManager.isSdkMonitorEnabled2()) {
            bridge.webViewManager.postPlacementEvent(placementId);
        }
    }
}
