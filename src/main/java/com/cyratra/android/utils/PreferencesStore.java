/*
 * Persists SDK state in SharedPreferences. The advertising id, the max widget size, and a
 * per-client API session id with its timestamp live in the file named by SHARED_PREFERENCES_KEY.
 * The ISO code lives in a separate file named by TAG, opened through the application context.
 * Session entries are keyed per client by appending keySuffix, and getApiSession treats a session
 * older than one hour as expired. Every write uses apply, which updates memory at once and saves
 * to disk later.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PreferencesStore {
    private final static String TAG = "s";
    static final String SHARED_PREFERENCES_KEY = "com.cyratra.android.SHARED_PREFERENCES_KEY";
    private static final String ADVERTISING_ID_SHARED_PREFERENCES_KEY = "com.cyratra.android.ADVERTISING_ID_SHARED_PREFERENCES_KEY";
    private static final String API_SESSION_SHARED_PREFS_KEY = "com.cyratra.android.API_SESSION_SHARED_PREFS_KEY";
    private static final String API_SESSION_TIMESTAMP_SHARED_PREFS_KEY = "com.cyratra.android.API_SESSION_TIMESTAMP_SHARED_PREFS_KEY";
    private static final String ISO_CODE_PREFS_KEY = "com.cyratra.android.ISO_CODE";
    private static final String MAX_WIDGET_SIZE_PREFS_KEY = "com.cyratra.android.MAX_WIDGET_SIZE_SHARED_PREFS_KEY";

    static String getStoredAdvertisingId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Returns null if no id was ever stored, and "" after a fetch that found tracking limited.
        String advertisingID = sharedPreferences.getString(ADVERTISING_ID_SHARED_PREFERENCES_KEY, null);
        Logger.logDebug(TAG,"getCachedAdvertisingId :: id = " + advertisingID);
        return advertisingID;
    }

    public static int getCachedMaxWidgetSize(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Returns 0 when no size was ever stored.
        int maxWidgetSize = sharedPreferences.getInt(MAX_WIDGET_SIZE_PREFS_KEY, 0);
        Logger.logDebug(TAG, "getCachedMaxWidgetSize :: Size = " + maxWidgetSize);
        return maxWidgetSize;
    }

    static void setIsoCode(@NonNull Context context, String isoCode) {
        // Written to the TAG-named file rather than the main one, so only getIsoCode reads it
        // back.
        getPreferences(context)
                .edit()
                .putString(ISO_CODE_PREFS_KEY, isoCode)
                .apply();
    }

    /**
     * Storing the AdvertisingId received in an async manner for next sessions.
     * @param context - The current running context
     * @param advId - The received advertisingId or "" empty string otherwise.
     */
    static void setAdvertisingId(Context context, String advId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        sharedPreferences
                .edit()
                .putString(ADVERTISING_ID_SHARED_PREFERENCES_KEY, advId)
                .apply();
    }

    static String getIsoCode(@NonNull Context context) {
        // Falls back to "undefined" until setIsoCode has run.
        return getPreferences(context).getString(ISO_CODE_PREFS_KEY, "undefined");
    }

    private static SharedPreferences getPreferences(@NonNull Context context) {
        return context
                .getApplicationContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public static void setMaxWidgetSize(Context context, int maxWidgetSize) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        sharedPreferences
                .edit()
                .putInt(MAX_WIDGET_SIZE_PREFS_KEY, maxWidgetSize)
                .apply();
    }

    @Nullable
    public static long getApiSessionTimestamp(Context context, String clientId) {
        // Returns 0 when nothing was stored for this client, which makes getApiSession treat the
        // session as expired.
        return context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).getLong(API_SESSION_TIMESTAMP_SHARED_PREFS_KEY + keySuffix(clientId), 0L);
    }

    @Nullable
    public static String getApiSession(Context context, String clientId) {
        // Defaults to "init" when no session was stored for this client.
        String sessionId = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).getString(API_SESSION_SHARED_PREFS_KEY + keySuffix(clientId), "init");
        long lastAppLaunchTimestamp = getApiSessionTimestamp(context, clientId);
        // A session expires after more than 3,600,000 ms. With a stored timestamp of 1,000,000, a
        // time of 4,600,000 keeps the session and 4,600,001 resets it to "init".
        boolean hourPassed = System.currentTimeMillis() > (lastAppLaunchTimestamp + 60 * 60 * 1000);
        if (hourPassed) {
            sessionId = "init";
        }
        return sessionId;
    }

    /**
     * Leaves the timestamp alone. Without a matching setApiSessionTimestamp call, the stored time
     * stays 0 and getApiSession keeps returning "init".
     */
    public static void setApiSession(Context context, String sessionId, String clientId) {
        context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
                .putString(API_SESSION_SHARED_PREFS_KEY + keySuffix(clientId), sessionId)
                .apply();
    }

    /**
     * The timestamp is compared in milliseconds against System.currentTimeMillis in getApiSession.
     */
    public static void setApiSessionTimestamp(Context context, long timestamp, String clientId) {
        context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
                .putLong(API_SESSION_TIMESTAMP_SHARED_PREFS_KEY + keySuffix(clientId), timestamp)
                .apply();
    }

    /**
     * Makes keys per client: "abc" gives "_abc", so each client's session and timestamp are stored
     * apart, and a null id gives "_null".
     */
    static String keySuffix(String clientId) {
        return "_" + clientId;
    }
}
