/*
 * Stateless static helpers that the SDK's collectors call for device and app facts. Package
 * manager lookups turn exceptions into the text "FAILURE" instead of throwing, while missing
 * values come back as null. Hashing, joining and JSON text depend only on their arguments. The
 * location helper picks one last known fix across enabled providers and wraps it, possibly null,
 * in an event.
 */
package com.aldabex.mobile.fortersdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import sdk.internal.core.tracking.events.LocationEvent;

/**
 * Static helpers of the SDK: executors, app and locale facts, hashing and JSON text.
 */
public abstract class HashUtils {

    /** A single daemon thread, so tasks run in submission order and never keep the process up. */
    public static ExecutorService newExecutor() {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "sdk-worker");
            t.setDaemon(true);
            return t;
        });
    }

    public static String getApplicationId(@NonNull Context context) {
        return context.getPackageName();
    }

    public static String getAppVersion(@NonNull Context context) {
        try {
            // A missing package or any other exception gives "FAILURE", so callers never see an
            // exception from this method.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "FAILURE";
        }
    }

    public static String getInstallSource(@NonNull Context context) {
        try {
            // Android returns null when the installer is unknown; "FAILURE" is returned only when
            // the lookup throws.
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            return "FAILURE";
        }
    }

    @Nullable
    public static String getCarrierName(@NonNull Context context) {
        TelephonyManager tm = DeviceInfo.getTelephonyManager(context);
        // Null when no telephony manager is available; otherwise the operator name, which can be
        // empty.
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getCountry() {
        // Empty for a default locale that has no country part.
        return Locale.getDefault().getCountry();
    }

    public static List<PackageInfo> getInstalledPackages(@NonNull Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    /** Null gives null; {"a","b"} with ',' gives "a,b". */
    @Nullable
    public static String join(@Nullable String[] parts, char separator) {
        // An empty array passes this check and returns "". A null element is appended as "null",
        // so {"a", null} gives "a,null".
        if (parts == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /** SHA-256 of the UTF-8 text, as lower-case hex; null is hashed as "null". */
    public static String hash(@Nullable String value) {
        try {
            // String.valueOf turns null into "null" before encoding, so hash(null) equals
            // hash("null").
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // A negative byte is formatted as its unsigned value, so -1 becomes "ff". The
                // 32-byte digest yields 64 hex characters, and Locale.ROOT keeps them ASCII.
                sb.append(String.format(Locale.ROOT, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "FAILURE";
        }
    }

    @Nullable
    public static String toJsonString(@Nullable JSONObject json) {
        return json == null ? null : json.toString();
    }

    /**
     * The most accurate last known fix no older than maxAgeMillis and within maxAccuracyMeters;
     * with none, the event carries status "NO_FIX". Throws SecurityException without location
     * permission.
     */
    @SuppressLint("MissingPermission")
    public static LocationEvent buildLocationEvent(@NonNull Context context, long maxAgeMillis, int maxAccuracyMeters) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked for their last fix.
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            // A fix counts only if it is at most maxAgeMillis old and its accuracy radius is at
            // most maxAccuracyMeters. Among those, a strictly smaller radius replaces the best, so
            // a tie keeps the earlier provider. With a 60000 ms and 100 m limit, a 20 m fix 90 s
            // old is skipped, while a 30 m fix 10 s old is taken.
            if (l != null && System.currentTimeMillis() - l.getTime() <= maxAgeMillis && l.getAccuracy() <= maxAccuracyMeters
                    && (best == null || l.getAccuracy() < best.getAccuracy())) {
                best = l;
            }
        }
        return new LocationEvent(best);
    }
}
