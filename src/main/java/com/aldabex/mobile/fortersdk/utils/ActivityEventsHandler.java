/*
 * Forwards activity lifecycle hooks to AldabexHelper: the launching intent goes out as a referral
 * event, and active events are sent after a return from background.
 */
package com.aldabex.mobile.fortersdk.utils;

import android.app.Activity;
import android.content.Context;

import com.aldabex.mobile.fortersdk.integrationkit.AldabexHelper;

public abstract class ActivityEventsHandler {
    public static void handleActivityReferral(Activity act) {
        AldabexHelper.sendReferralEvent(act.getIntent());
    }

    public static void handleAppForeground(Context ctx) {
        // Background here means the foreground flag is off and was last changed more than ten
        // seconds ago.
        if (!AppStateTracker.getInstance().isBackground()) {
            return;
        }

        AldabexHelper.sendActiveEvents(ctx);
        Logger.error("ActivityEventsHandler", "App has returned from background -> firing event.");
    }
}
