/*
 * Collects the SDK, app and device details that go out as JSON: app label, package, OS, device,
 * debug signing, default browser and a SIM country code. The SIM code comes from one of three
 * sources, in order. First is an override that the monitor's TBSimCodeChange feature sets through
 * verifyIfNeededToChangeSimCode. Second is a code stored earlier in PreferencesStore. Third is the
 * SIM's country from TelephonyManager, which is then stored. The override lives in a static field,
 * so it is shared by every caller in the process until it is replaced.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyratra.android.monitor.TBSimCodeChange;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkDetailsHelper {
    private static final String TAG = "SdkDetailsHelper";
    private static final String SDK_VERSION = "2.1.2";
    /**
     * Volatile so an override set on one thread is seen by the next details built on another.
     */
    private static volatile String sSimCodeOverride;

    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.nonLocalizedLabel;
        // A labelRes of 0 means the app has no label resource, and a non-localized label takes
        // precedence. With neither, the package name is used.
        if (label == null && info.labelRes != 0) {
            label = context.getString(info.labelRes);
        }
        return label == null ? context.getPackageName() : label.toString();
    }

    /**
     * The SDK, app and device details sent with each request and to the server's logs.
     */
    public static JSONObject createSdkDetailsJSON(Context context, String mediatedVia, String sdkName) {
        JSONObject json = new JSONObject();
        try {
            json.put("sdkName", sdkName);
            json.put("sdkVersion", SDK_VERSION);
            // A null or empty mediator is reported as "undefined", so the key is always present.
            json.put("mediatedVia", TextUtils.isEmpty(mediatedVia) ? "undefined" : mediatedVia);
            json.put("os", "Android");
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("device", Build.MANUFACTURER + " " + Build.MODEL);
            json.put("appName", getApplicationName(context));
            json.put("appPackage", context.getPackageName());
            json.put("simCode", getSimCode(context));
            json.put("debugSigned", DebugSignatureChecker.isDebugSignature(context));
            String browser = getDefaultBrowser(context);
            json.put("defaultBrowser", TextUtils.isEmpty(browser) ? "undefined" : browser);
        } catch (JSONException e) {
            Logger.logError(TAG, "createSdkDetailsJSON :: " + e.getMessage());
        }
        return json;
    }

    public static String createSdkJsonString(Context context, String mediatedVia, String sdkName) {
        return createSdkDetailsJSON(context, mediatedVia, sdkName).toString();
    }

    /**
     * Package name of the app that opens web links by default, or null when there is none.
     */
    public static String getDefaultBrowser(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A SIM country code sent by the monitor replaces the device's in later details; none keeps the device's.
     */
    public static void verifyIfNeededToChangeSimCode(TBSimCodeChange simCodeChange) {
        // A null feature, or one with a null value, clears the override and goes back to the
        // device's code.
        sSimCodeOverride = simCodeChange == null ? null : simCodeChange.getSimCode();
    }

    /**
     * The monitor's code if set, else the SIM's country, remembered for later runs.
     */
    private static String getSimCode(Context context) {
        // An empty override counts as none and falls through to the stored code.
        if (!TextUtils.isEmpty(sSimCodeOverride)) {
            return sSimCodeOverride;
        }
        String stored = PreferencesStore.getIsoCode(context);
        // Anything stored other than the "undefined" marker is used as is. A stored code therefore
        // wins over a SIM changed later, and only the override beats it.
        if (!"undefined".equals(stored)) {
            return stored;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSystemService can return null, e.g. on a device without telephony.
        String iso = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(iso)) {
            // "undefined" is returned but not stored, so a later call asks the SIM again.
            return "undefined";
        }
        PreferencesStore.setIsoCode(context, iso);
        return iso;
    }
}
