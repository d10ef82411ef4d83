/*
 * The collectors' way into the engine: enqueue hands events to the Logger's buffer and can flush
 * it at once, and log turns a message into an engine error report. record maps activity lifecycle
 * steps to the handler helpers and to the foreground flag that Session.isActive reads.
 */
package sdk.internal.core.tracking.reporting;

import android.app.Activity;
import android.os.Bundle;

import com.aldabex.mobile.fortersdk.utils.ActivityEventsHandler;
import com.aldabex.mobile.fortersdk.utils.AppStateTracker;

import core.tracking.mobile.sdk.engine.CrashReporter;
import core.tracking.mobile.sdk.engine.Logger;
import core.tracking.mobile.sdk.events.BaseEvent;
import sdk.internal.core.tracking.events.LifecycleEvent;

/**
 * Queues the collectors' events and follows the activity lifecycle: a created activity's referral
 * is reported, and a resume after more than 10 s in the background sends the app-active events.
 */
public class EventManager {
    private static final EventManager instance = new EventManager();

    public static EventManager getInstance() {
        return instance;
    }

    public void enqueue(BaseEvent event) {
        enqueue(event, false);
    }

    /** With sendNow the buffer is flushed after queueing. */
    public void enqueue(BaseEvent event, boolean sendNow) {
        // The queueEvent result is ignored, so callers cannot tell whether the buffer accepted the
        // event.
        Logger.getInstance().queueEvent(event);
        if (sendNow) {
            // Logger.flush ignores its context argument, so null is enough.
            Logger.getInstance().flush(null);
        }
    }

    public void log(String message) {
        CrashReporter.getInstance().reportError(message);
    }

    public void record(LifecycleEvent event, Activity activity) {
        record(event, activity, null);
    }

    public void record(LifecycleEvent event, Activity activity, Bundle state) {
        // Before CrashReporter.start, nothing is recorded, not even the foreground flag.
        if (!CrashReporter.getInstance().hasValidState()) {
            return;
        }
        switch (event) {
            case ON_CREATED:
                ActivityEventsHandler.handleActivityReferral(activity);
                break;
            case ON_RESUMED:
                // The handler is called before the flag turns true, so the flag still holds its
                // earlier value during that call.
                ActivityEventsHandler.handleAppForeground(activity);
                AppStateTracker.getInstance().setForeground(true);
                break;
            case ON_PAUSED:
                AppStateTracker.getInstance().setForeground(false);
                break;
            // The started, stopped, saved-state and destroyed steps change nothing.
            default:
                break;
        }
    }
}
