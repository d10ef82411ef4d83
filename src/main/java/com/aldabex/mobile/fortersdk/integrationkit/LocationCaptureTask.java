/*
 * Enqueues a location event only while the crash reporter's session is active. Any error is
 * swallowed, so running the task never throws.
 */
package com.aldabex.mobile.fortersdk.integrationkit;

import android.content.Context;

import core.tracking.mobile.sdk.engine.CrashReporter;
import sdk.internal.core.tracking.reporting.EventManager;
import sdk.internal.core.tracking.events.LocationEvent;
import sdk.internal.core.tracking.events.Session;

import com.aldabex.mobile.fortersdk.utils.HashUtils;

final class LocationCaptureTask implements Runnable {

    final Context context;

    LocationCaptureTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            boolean isSessionActive;
            Session session = CrashReporter.getInstance().getSession();

            if ( session != null){
                isSessionActive = session.isActive();
            }else {
                // A missing session is treated the same as an inactive one, so nothing is
                // captured.
                isSessionActive = false;
            }
            if ( isSessionActive ){
                // The event is built entirely inside HashUtils from the context and these two
                // arguments.
                LocationEvent event = HashUtils.buildLocationEvent(context,10000L, 100);
                EventManager.getInstance().enqueue(event);
            }
        } catch (Throwable ignored) {}

    }

}
