/*
 * Reads device, telephony and connectivity identifiers and returns each one as a string. Most
 * getters catch every exception and return the marker "FAILURE" instead of throwing. getDeviceId
 * tries the IMEI (SDK above 25) or the legacy telephony id, falls back to ANDROID_ID, and returns
 * the value hashed behind a one-character source prefix. The operator, MCC and MNC getters take a
 * boolean flag that selects network data or SIM data. The telephony getters share
 * getTelephonyManager, which can return null; they turn that null into "FAILURE".
 */
package com.aldabex.mobile.fortersdk.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class DeviceInfo {

    /**
     * Above SDK 25 the serial comes from Build.getSerial through getBuildSerial; older releases
     * read the Build.SERIAL field. An exception from either path is reported as "FAILURE" and does
     * not propagate.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceSerial() {
        try {
            if (DeviceUtils.getSdkInt() > 25) {
                return getBuildSerial();
            } else {
                return Build.SERIAL;
            }
        } catch (Exception e) {
            return "FAILURE";
        }
    }

    /**
     * Maps a TelephonyManager network type code to a display label, e.g. 13 gives "LTE". Any code
     * not listed here falls through to "UNKNOWN".
     */
    @NonNull
    public static String getNetworkTypeName(int networkType) {
        switch (networkType) {
            case 16: return "GSM";
            case 1: return "GPRS";
            case 2: return "EDGE";
            case 3: return "UMTS";
            case 17: return "TD_SCDMA";
            case 8: return "HSDPA";
            case 10: return "HSPA";
            case 15: return "HSPA+";
            case 9: return "HSUPA";
            case 11: return "iDEN";
            case 18: return "IWLAN";
            case 13: return "LTE";
            case 4: return "CDMA";
            case 7: return "CDMA - 1xRTT";
            case 5: return "CDMA - EvDo rev. 0";
            case 6: return "CDMA - EvDo rev. A";
            case 12: return "CDMA - EvDo rev. B";
            case 14: return "CDMA - eHRPD";
            default:
                return "UNKNOWN";
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    @NonNull
    public static String getDeviceId(@NonNull Context ctx) {
        String deviceId;
        boolean isAndroidId = false;
        try {
            TelephonyManager tm = getTelephonyManager(ctx);
            // A missing TelephonyManager returns "FAILURE" as it is, with no ANDROID_ID fallback,
            // no prefix and no hash.
            if (tm == null) return "FAILURE";

            if (DeviceUtils.getSdkInt() > 25) {
                deviceId = getImei(tm);
            } else {
                deviceId = tm.getDeviceId();
            }

            // A null id is turned into an exception so that the single catch block handles it like
            // a thrown one and tries ANDROID_ID.
            if (deviceId == null) {
                //noinspection ConstantConditions
                throw new NullPointerException();
            }

        } catch (Exception exception) {
            try {
                deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                isAndroidId = true;
            } catch (Exception exception1) {
                // isAndroidId stays false on this path, so the literal "failure" is hashed under
                // prefix "1", the same prefix a real telephony id gets.
                deviceId = "failure";
            }
        }

        // "2" marks an ANDROID_ID, "1" a telephony device id
        String result = isAndroidId ? "2" : "1";
        return result + HashUtils.hash(deviceId);
    }

    @NonNull
    public static String getOperatorName(@NonNull Context ctx, boolean isNetworkOperator) {
        try {
            TelephonyManager tel = getTelephonyManager(ctx);
            if (tel == null) return "FAILURE";

            // Both names are read before the flag picks one, so an exception from the unwanted
            // read still makes the call return "FAILURE".
            String networkOperatorName = tel.getNetworkOperatorName();
            String simOperatorName = tel.getSimOperatorName();
            return isNetworkOperator ? networkOperatorName : simOperatorName;
        } catch (Exception e) {
            return "FAILURE";
        }
    }

    @SuppressWarnings("HardwareIds")
    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.O)
    private static String getImei(TelephonyManager tm) {
        return tm.getImei();
    }

    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.O)
    public static String getBuildSerial() {
        return Build.getSerial();
    }

    @NonNull
    public static String isRoaming2(@NonNull Context ctx) {
        try {
            ConnectivityManager connectivityManager = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
            // With no active network, getActiveNetworkInfo returns null and the
            // NullPointerException is caught, so "FAILURE" also covers being offline; otherwise
            // the result is "true" or "false".
            @SuppressWarnings("ConstantConditions")
            boolean isRoaming = connectivityManager.getActiveNetworkInfo().isRoaming();
            return String.valueOf(isRoaming);
        } catch (Exception e) {
            return "FAILURE";
        }
    }

    @NonNull
    public static String getMcc(@NonNull Context ctx, boolean isNetworkMcc) {
        try {
            TelephonyManager tel = getTelephonyManager(ctx);
            if (tel == null) return "FAILURE";

            String operator = isNetworkMcc ? tel.getNetworkOperator() : tel.getSimOperator();
            // The MCC is the first three characters of the operator code, e.g. "123456" gives
            // "123". A code shorter than three characters throws, and the call returns "FAILURE".
            return operator.substring(0, 3);
        } catch (Exception e) {
            return "FAILURE";
        }
    }

    @NonNull
    public static String getNetworkTypeLabel(@NonNull Context ctx) {
        try {
            TelephonyManager tel = getTelephonyManager(ctx);
            if (tel == null) return "FAILURE";
            int networkType = tel.getNetworkType();
            return getNetworkTypeName(networkType);
        } catch (Exception e) {
            return "FAILURE";
        }
    }

    @NonNull
    public static String getMnc(@NonNull Context ctx, boolean isNetworkMcc) {
        try {
            TelephonyManager tel = getTelephonyManager(ctx);
            if (tel == null) return "FAILURE";
            String operator = isNetworkMcc ? tel.getNetworkOperator() : tel.getSimOperator();
            // Returns everything after the third character, e.g. "123456" gives "456". A code of
            // exactly three characters gives an empty string; a shorter one gives "FAILURE".
            return operator.substring(3);
        } catch (Exception e) {
            return "FAILURE";
        }
    }

    @Nullable
    @SuppressWarnings("WeakerAccess")
    static TelephonyManager getTelephonyManager(@NonNull Context ctx) {
        try {
            return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            return null;
        }
    }

}
