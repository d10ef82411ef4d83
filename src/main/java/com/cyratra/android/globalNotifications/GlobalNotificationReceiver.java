/*
 * Relays in-process broadcasts about widgets to a single listener. The receiver is attached to the
 * app-local broadcast manager with registerReceiver, and the listener is set with
 * registerNotificationsListener. These are separate steps, so a broadcast that arrives with no
 * listener set is read and then dropped. Each broadcast carries a serialized wrapper holding the
 * widget, a message naming the event, and an optional value whose type depends on the message: a
 * String reason for failures and an int height for resizes. Unregistering the receiver and
 * clearing the listener are also separate calls.
 */
package com.cyratra.android.globalNotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyratra.android.TaboolaWidget;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.TaboolaSerializable;

/**
 * This class is responsible for receiving global notification events
 */
@Keep
public class GlobalNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = GlobalNotificationReceiver.class.getSimpleName();
    public static final String GLOBAL_NOTIFICATIONS_KEY = "com.cyratra.android.GLOBAL_NOTIFICATIONS_KEY";
    public static final String GLOBAL_NOTIFICATIONS_WIDGET_KEY = "GLOBAL_NOTIFICATIONS_WIDGET_KEY";
    public static final String GLOBAL_NOTIFICATIONS_MESSAGES_KEY = "GLOBAL_NOTIFICATIONS_MESSAGES_KEY";
    public static final String GLOBAL_NOTIFICATIONS_VALUE_KEY = "GLOBAL_NOTIFICATIONS_VALUE_KEY";
    public static final String TABOOLA_DID_FAIL_AD = "TABOOLA_DID_FAIL_AD";
    public static final String TABOOLA_DID_RECEIVE_AD = "TABOOLA_DID_RECEIVE_AD";
    public static final String TABOOLA_VIEW_RESIZED = "TABOOLA_VIEW_RESIZED";
    public static final String TABOOLA_ITEM_DID_CLICK = "TABOOLA_ITEM_DID_CLICK";

    /**
     * Matches only the GLOBAL_NOTIFICATIONS_KEY action, so local broadcasts with other actions
     * never reach onReceive.
     */
    private IntentFilter mIntentFilter = new IntentFilter(GLOBAL_NOTIFICATIONS_KEY);
    /**
     * Single listener slot: registering another listener replaces the previous one, and while it
     * is null every event is ignored.
     */
    private OnGlobalNotificationsListener mOnGlobalNotificationsListener;

    /**
     * Callbacks for the four event messages; each one gets the widget taken from the broadcast,
     * which is never null by the time a callback runs.
     */
    public interface OnGlobalNotificationsListener {
        void onReceiveAd(TaboolaWidget taboolaWidget);

        void onFailAd(TaboolaWidget taboolaWidget, String reason);

        void onViewResized(TaboolaWidget taboolaWidget, int newHeightInPixels);

        void onItemClick(TaboolaWidget taboolaWidget);
    }

    public OnGlobalNotificationsListener getOnGlobalNotificationsListener() {
        return mOnGlobalNotificationsListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug(TAG, "receive global notification"+intent.getStringExtra(GLOBAL_NOTIFICATIONS_MESSAGES_KEY));
        TaboolaWidget taboolaWidget = null;
        if (intent.getExtras() != null) {
            if (intent.hasExtra(GLOBAL_NOTIFICATIONS_WIDGET_KEY)) {
                // The extra holds a serializable wrapper rather than the widget itself, and the
                // widget is pulled out of that wrapper.
                taboolaWidget = ((TaboolaSerializable)intent.getSerializableExtra(GLOBAL_NOTIFICATIONS_WIDGET_KEY)).getTaboolaWidget();
            }
        }
        // If TaboolaWidget isn't valid, do nothing
        if (taboolaWidget == null) {
            return;
        }

        // Read as an untyped Object and cast separately in each case below; messages sent without
        // a value leave it null.
        Object value = intent.getExtras().get(GLOBAL_NOTIFICATIONS_VALUE_KEY);
        String message = intent.getStringExtra(GLOBAL_NOTIFICATIONS_MESSAGES_KEY);
        // A message other than the four constants matches no case, so no callback runs.
        switch (message) {
            case TABOOLA_DID_FAIL_AD:
                if (getOnGlobalNotificationsListener() != null) {
                    getOnGlobalNotificationsListener().onFailAd(taboolaWidget, (String) value);
                }
                break;
            case TABOOLA_DID_RECEIVE_AD:
                if (getOnGlobalNotificationsListener() != null) {
                    getOnGlobalNotificationsListener().onReceiveAd(taboolaWidget);
                }
                break;
            case TABOOLA_VIEW_RESIZED:
                if (getOnGlobalNotificationsListener() != null) {
                    // The value has to arrive boxed as an Integer height in pixels, which this
                    // cast unboxes.
                    getOnGlobalNotificationsListener().onViewResized(taboolaWidget, (int) value);
                }
                break;
            case TABOOLA_ITEM_DID_CLICK:
                if (getOnGlobalNotificationsListener() != null) {
                    getOnGlobalNotificationsListener().onItemClick(taboolaWidget);
                }
                break;
        }
    }

    public void registerNotificationsListener(OnGlobalNotificationsListener listener) {
        this.mOnGlobalNotificationsListener = listener;
    }

    /**
     * Uses the app-local broadcast manager, so only broadcasts sent through it from this process
     * are delivered; unregisterReceiver undoes this.
     */
    public void registerReceiver(@NonNull Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, mIntentFilter);
    }

    public void unregisterNotificationsListener() {
        this.mOnGlobalNotificationsListener = null;
    }

    public void unregisterReceiver(@NonNull Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
