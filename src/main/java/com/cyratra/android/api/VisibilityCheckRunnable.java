package com.cyratra.android.api;

/**
 * Posted after scrolling pauses to run one visibility check on the monitored view.
 */
class VisibilityCheckRunnable implements Runnable {
    final VisibilityMonitor visibilityMonitor;

    VisibilityCheckRunnable(VisibilityMonitor visibilityMonitor) {
        this.visibilityMonitor = visibilityMonitor;
    }

    @Override
    public void run() {
        visibilityMonitor.checkViewVisibility(visibilityMonitor.view);
    }
}
