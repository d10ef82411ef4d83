/*
 * Turns the data URI of an Intent into a REFERRER ReferralEvent and enqueues it. A null intent or
 * a null URI produces nothing, and errors never escape run.
 */
package com.aldabex.mobile.fortersdk.integrationkit;

import android.content.Intent;
import android.net.Uri;

import sdk.internal.core.tracking.reporting.EventManager;
import sdk.internal.core.tracking.events.EventType;
import sdk.internal.core.tracking.events.ReferralEvent;

final class ReferrerTask implements Runnable
{

    final Intent intent;

    ReferrerTask(Intent intent)
    {
        this.intent = intent;
    }

    @Override
    public void run()
    {
        try {
            if (intent != null) {
                try {
                    Uri referrerUri = intent.getData();
                    if (referrerUri != null) {
                        ReferralEvent event = new ReferralEvent(EventType.REFERRER, referrerUri.toString());
                        EventManager.getInstance().enqueue(event);
                    }
                } catch (Throwable t) {
                    // The inner catch logs failures from reading the URI or enqueuing; the outer
                    // catch covers anything else, including a failure while logging.
                    EventManager.getInstance().log("generateAndQueueReferralEvent failed: " + t);
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
