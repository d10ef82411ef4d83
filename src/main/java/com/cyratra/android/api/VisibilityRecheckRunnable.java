package com.cyratra.android.api;

class VisibilityRecheckRunnable implements Runnable {
    final VisibilityMonitor visibilityMonitor;

    VisibilityRecheckRunnable(VisibilityMonitor visibilityMonitor) {
        this.visibilityMonitor = visibilityMonitor;
    }

    @Override
    public void run() {
        // Reschedules itself every 400 ms only while no scroll has been seen and start() was less
        // than 5 s ago; it always checks once.
        boolean withinLast5sec = (visibilityMonitor.lastStartTime + 5000) > System.currentTimeMillis();

        if (!visibilityMonitor.scrollDetected) {
            if(withinLast5sec) {
                if (visibilityMonitor.handler != null) {
                    visibilityMonitor.handler.postDelayed(visibilityMonitor.recheckRunnable, 400);
                }
            }
        }
        visibilityMonitor.checkViewVisibility(visibilityMonitor.view);
    }
}
