/*
 * Records each Android activity lifecycle callback as a LifecycleEvent through the shared
 * EventManager singleton, passing along the activity and, where the callback provides one, its
 * Bundle. The listener keeps no state of its own. Resume is the one callback that also reports an
 * analytics event and guards against failures.
 */
package com.aldabex.mobile.fortersdk.integrationkit;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import sdk.internal.core.tracking.Analytics;
import sdk.internal.core.tracking.reporting.EventManager;
import sdk.internal.core.tracking.events.EventSource;
import sdk.internal.core.tracking.events.LifecycleEvent;

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // savedInstanceState is null on a first launch and non-null when the activity is being
        // recreated, and it is forwarded as is.
        EventManager.getInstance().record(LifecycleEvent.ON_CREATED, activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        EventManager.getInstance().record(LifecycleEvent.ON_DESTROYED, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        EventManager.getInstance().record(LifecycleEvent.ON_PAUSED, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only this callback catches exceptions; in every other callback an exception from record
        // propagates to the framework caller.
        try {
            EventManager.getInstance().record(LifecycleEvent.ON_RESUMED, activity);
            // The event name is the activity's fully qualified class name, so each activity type
            // shows up as its own tracked name.
            Analytics.getInstance().trackEvent(EventSource.APP, activity.getClass().getName(), null, null, "GENERIC_LS_TRACK");
        } catch (Exception e) {
            // A failure in record skips trackEvent, and either failure is logged instead of
            // thrown.
            EventManager.getInstance().log("ActivityLSCallbacks Failed to onActivityResumed with ex: " + e);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // outState is the Bundle the system is about to persist, so it reflects the state at save
        // time.
        EventManager.getInstance().record(LifecycleEvent.ON_SAVE_INSTANCE_STATE, activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        EventManager.getInstance().record(LifecycleEvent.ON_STARTED, activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        EventManager.getInstance().record(LifecycleEvent.ON_STOPPED, activity);
    }
}
