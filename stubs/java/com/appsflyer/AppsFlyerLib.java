// Stand-in for the AppsFlyer SDK (not served here): keeps the settings the app gives it and a
// per-install id; there is no attribution server, so no conversion callback ever fires.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private static final String PREFS = "appsflyer-data";
    private static final String UID_KEY = "uid";

    private String devKey;
    private String customerUserId;
    private boolean collectImei;
    private boolean collectAndroidId;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void startTracking(Application application, String devKey) {
        this.devKey = devKey;
        getAppsFlyerUID(application);
    }

    public void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    public void sendDeepLinkData(Activity activity) {
        // Nothing to send without the attribution server.
    }

    /** The install id: made once and kept in the app's preferences. */
    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(UID_KEY, null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getLeastSignificantBits());
            prefs.edit().putString(UID_KEY, uid).apply();
        }
        return uid;
    }
}
