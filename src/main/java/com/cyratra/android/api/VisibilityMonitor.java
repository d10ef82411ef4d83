/*
 * Decides when the held TBImageView or TBTextView re-checks its visibility. start() posts a
 * recheck 400 ms out, which repeats every 400 ms for about 5 s until a scroll is seen, and adds a
 * scroll listener whose debounced check covers later movement; stop() removes the listener and
 * both pending runnables. All posting uses the handler of the TaboolaApi instance found by
 * placement id.
 */
package com.cyratra.android.api;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

class VisibilityMonitor {
    Handler handler;
    private boolean isMonitoring = false;
    long lastStartTime;
    private final String placementId;
    /**
     * Set by the scroll listener and not cleared by start() or stop(), so once a scroll has been
     * seen, later starts run the recheck only once.
     */
    boolean scrollDetected = false;
    long lastScrollTimeMillis = 0;
    View view;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    Runnable scrollCheckRunnable;
    Runnable recheckRunnable;

    VisibilityMonitor(View view, String placementId) {
        scrollListener = new ScrollChangedListener(this);
        scrollCheckRunnable = new VisibilityCheckRunnable(this);
        recheckRunnable = new VisibilityRecheckRunnable(this);
        this.placementId = placementId;
        this.view = view;
        handler = TaboolaApi.getInstance(this.placementId).getVisibilityMonitoringHandler();
    }

    private void addScrollListener() {
        view.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    private void startPeriodicCheck() {
        lastStartTime = System.currentTimeMillis();
        handler.postDelayed(recheckRunnable, 400);
    }

    private void stopScrollTracking() {
        view.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        handler.removeCallbacks(scrollCheckRunnable);
    }

    private void cancelRecheck() {
        handler.removeCallbacks(recheckRunnable);
    }

    synchronized void stop() {
        // Both start and stop are synchronized and flag-guarded, so repeated calls add no
        // duplicate listeners or posts.
        if (!isMonitoring) return;

        isMonitoring = false;
        stopScrollTracking();
        cancelRecheck();
    }

    synchronized void start() {
        if (isMonitoring) return;

        isMonitoring = true;
        startPeriodicCheck();
        addScrollListener();
    }

    final void checkViewVisibility(View view) {
        if (this.view != null) {
            if (view instanceof TBImageView) {
                ((TBImageView) this.view).checkVisibility();
            } else if (view instanceof TBTextView) {
                ((TBTextView) this.view).checkVisibility();
            }
        }
    }
}
