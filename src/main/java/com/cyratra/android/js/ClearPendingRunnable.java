/*
 * Main-thread task that asks the bridge to flush its queued calls, and does nothing once the
 * bridge is released.
 */
package com.cyratra.android.js;

class ClearPendingRunnable implements Runnable {
    final InjectedObject bridge;

    ClearPendingRunnable(InjectedObject bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        if (bridge.webViewManager == null) {
            return;
        }
        bridge.webViewManager.flushPendingCalls();
    }
}
