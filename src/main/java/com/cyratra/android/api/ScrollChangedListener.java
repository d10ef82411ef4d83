/*
 * Throttles scroll events for a VisibilityMonitor and, for each one accepted, restarts a 300 ms
 * timer that runs the monitor's visibility check, so a burst of scrolling yields one check.
 */
package com.cyratra.android.api;

import android.view.ViewTreeObserver;

class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
    final VisibilityMonitor visibilityMonitor;

    ScrollChangedListener(VisibilityMonitor visibilityMonitor) {
        this.visibilityMonitor = visibilityMonitor;
    }

    @Override
    public void onScrollChanged() {
        long currentTime = System.currentTimeMillis();
        // Accepted only if more than 100 ms have passed since the last accepted event: with
        // last=1000, 1100 is rejected and 1101 accepted.
        if (visibilityMonitor.lastScrollTimeMillis + 100 < currentTime) {
            visibilityMonitor.scrollDetected = true;
            visibilityMonitor.lastScrollTimeMillis = currentTime;

            visibilityMonitor.handler.removeCallbacks(visibilityMonitor.scrollCheckRunnable);
            visibilityMonitor.handler.postDelayed(visibilityMonitor.scrollCheckRunnable, 300);
        }
    }
}
