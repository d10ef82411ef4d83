/*
 * Process-wide singleton that records whether the app is in the foreground and when that flag last
 * changed, so callers can decide whether app-active events are due.
 */
package com.aldabex.mobile.fortersdk.utils;

import core.tracking.mobile.sdk.engine.CrashReporter;

public class AppStateTracker {

    private static final AppStateTracker instance = new AppStateTracker();

    private boolean inForeground = false;
    private long lastToggledMillis = -1;

    private AppStateTracker() {}

    public synchronized static AppStateTracker getInstance() {
        return instance;
    }

    public synchronized void setForeground(boolean foreground) {
        inForeground = foreground;
        lastToggledMillis = System.currentTimeMillis();
    }

    public synchronized boolean isBackground() {
        return !isInForeground();
    }

    public synchronized boolean isInForeground() {
        // The state is stale once ten seconds pass after the last toggle, and until then the app
        // still counts as foreground; e.g. set to false at t=0, isInForeground stays true until
        // t=10000 ms.
        boolean stale = lastToggledMillis + 10000 < System.currentTimeMillis();
        return inForeground || !stale;
    }

    public synchronized boolean shouldSendAppActive() {
        return CrashReporter.getInstance().hasValidState() && CrashReporter.getInstance().getConfig().isAppActiveEnabled() && !isInForeground();
    }
}
