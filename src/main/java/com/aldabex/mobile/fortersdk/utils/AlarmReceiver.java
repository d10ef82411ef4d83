/*
 * Deprecated broadcast receiver that, on an alarm, only calls Logger.error, which produces no
 * output.
 */
package com.aldabex.mobile.fortersdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@Deprecated
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.error("AlarmReceiver", "Alarm was received.");
    }
}
