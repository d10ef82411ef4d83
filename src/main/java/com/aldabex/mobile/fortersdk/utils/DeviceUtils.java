/*
 * Collects device, OS, locale, hardware, storage and user-profile details, with each public static
 * method reading one source (Build constants, a system service, Settings, StatFs or Locale) on its
 * own and returning a String, long or org.json value. Most methods catch failures and return a
 * sentinel such as "FAILURE", "UNKNOWN", -2 or an empty or partly filled JSON value, so callers
 * get a value instead of an exception. getSdkInt supplies the API level that gates
 * version-specific calls, and getScreenSize relies on the private getDisplayMetrics helper. The
 * class keeps no state, so its methods can be called in any order.
 */
package com.aldabex.mobile.fortersdk.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.tracking.mobile.sdk.engine.CrashReporter;
import sdk.core.remote.debug.reporting.RemoteLogger;

/**
 * This class contains methods that will get the app OS info from the device. Uninitialized data
 * samples will be set as "FAILURE".
 **/
public abstract class DeviceUtils {
    /** @return locales of the enabled keyboard input methods, each preceded by ';' */
    @NonNull
    public static String getInputMethods(@NonNull Context context) {
        // The whole collection sits in one try, so any exception (including a missing service)
        // discards the partly built string and yields "FAILURE". An empty result only means no
        // keyboard subtype was enabled.
        try {
            final StringBuilder keyboardLangBuild = new StringBuilder();
            final InputMethodManager imManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> enabledInput = imManager.getEnabledInputMethodList();

            for (InputMethodInfo inf : enabledInput) {
                List<InputMethodSubtype> subMethods =
                        imManager.getEnabledInputMethodSubtypeList(inf, true);
                for (InputMethodSubtype subMet : subMethods) {
                    // Subtypes in any other mode, such as voice input, are skipped. For example,
                    // enabled keyboard subtypes en_US and fr_FR give ";en_US;fr_FR".
                    if (subMet.getMode().equals("keyboard")) {
                        final String locale = subMet.getLocale();
                        keyboardLangBuild.append(";").append(locale);
                    }
                }
            }

            return keyboardLangBuild.toString();
        } catch (Exception e) {
            return "FAILURE";
        }
    }

    /** @return build info variables */
    @SuppressLint({"NewApi", "HardwareIds"})
    @NonNull
    public static JSONObject getBuildInfo() {
        JSONObject data = new JSONObject();
        try {
            // The check is greater than LOLLIPOP_MR1, so these three fields are only added on API
            // 23 and above. Any Throwable, not only JSONException, is caught, because these fields
            // can be absent at runtime on older systems.
            if (getSdkInt() > Build.VERSION_CODES.LOLLIPOP_MR1) {
                data.put("VERSION_BASE_OS", Build.VERSION.BASE_OS);
                data.put("VERSION_PREVIEW_SDK_INT", Build.VERSION.PREVIEW_SDK_INT);
                data.put("VERSION_SECURITY_PATCH", Build.VERSION.SECURITY_PATCH);
            }
        } catch (Throwable t) {
            try {
                // If the logger itself throws JSONException, the method returns at once with
                // whatever the first block stored, and none of the common fields below are added.
                RemoteLogger.getInstance().log("OSUtils => Failed collecting API>22 params: " + t);
            } catch (JSONException ignored) {
                return data;
            }
        }

        // A JSONException here is swallowed, so keys put before the failing one stay in the
        // returned object.
        try {
            data.put("VERSION_CODENAME", Build.VERSION.CODENAME);
            data.put("VERSION_INCREMENTAL", Build.VERSION.INCREMENTAL);
            data.put("VERSION_RELEASE", Build.VERSION.RELEASE);
            data.put("VERSION_SDK_INT", getSdkInt());

            data.put("BOARD", Build.BOARD);
            data.put("BRAND", Build.BRAND);
            data.put("BOOTLOADER", Build.BOOTLOADER);
            data.put("DEVICE", Build.DEVICE);
            data.put("DISPLAY", Build.DISPLAY);
            data.put("FINGERPRINT", Build.FINGERPRINT);
            data.put("HARDWARE", Build.HARDWARE);
            data.put("MANUFACTURER", Build.MANUFACTURER);
            data.put("MODEL", Build.MODEL);
            data.put("PRODUCT", Build.PRODUCT);
            // The serial is read through DeviceInfo rather than from Build directly.
            data.put("SERIAL", DeviceInfo.getDeviceSerial());
            data.put("TAGS", Build.TAGS);
            data.put("TYPE", Build.TYPE);
            data.put("TIME", Build.TIME);
            // From API 14 the radio version comes from Build.getRadioVersion(); older systems use
            // the Build.RADIO field.
            data.put(
                    "RADIO",
                    DeviceUtils.getSdkInt() >= 14 ? Build.getRadioVersion() : Build.RADIO);
        } catch (JSONException ignored) {
        }

        return data;
    }

    /** @return HTTP User-Agent header */
    @NonNull
    public static String getUserAgent() {
        try {
            return System.getProperty("http.agent");
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }

    /**
     * Country currency.
     *
     * @return expected software currency in ISO 4217 format
     */
    @NonNull
    public static String getCurrency(@NonNull Context context) {
        // This stays the result when there is no TelephonyManager or when both the SIM lookup and
        // the locale fallback fail.
        String currencyCode = "FAILURE";

        try {
            TelephonyManager telManager = DeviceInfo.getTelephonyManager(context);
            if (telManager == null) {
                return currencyCode;
            }

            String countryCrr = telManager.getSimCountryIso();

            // The SIM country ISO is upper-cased to build a country-only Locale, for example "us"
            // becomes Locale("", "US"), which resolves to "USD". An unknown or unusable country
            // makes Currency.getInstance throw, which sends control to the locale fallback.
            currencyCode =
                    Currency.getInstance(new Locale("", countryCrr.toUpperCase(Locale.ROOT)))
                            .getCurrencyCode();
        } catch (Exception e) {
            // Fall back to the currency of the default locale
            try {
                @NonNull Locale crrLocale = Locale.getDefault();

                // A bare "en" locale has no country, so Currency.getInstance would throw for it.
                // Mapping it to Locale.US makes it resolve to "USD".
                if (crrLocale != null && crrLocale.toString().equals("en")) {
                    crrLocale = Locale.US;
                }

                if (crrLocale != null) {
                    currencyCode = Currency.getInstance(crrLocale).getCurrencyCode();
                }
            } catch (Exception ignored) {
            }
        }

        return currencyCode;
    }

    /** @return ISO-639 language as accepted by HTTP header */
    @NonNull
    public static String getLanguage2() {
        return Locale.getDefault().getLanguage();
    }

    /** @return Screen Resolution as passed by OS */
    @NonNull
    public static String getScreenSize(@NonNull Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        if (metrics != null) {
            // The result is width and height in pixels joined by a comma, for example "1080,2340".
            // A null from getDisplayMetrics becomes "FAILURE".
            return metrics.widthPixels + "," + metrics.heightPixels;
        } else {
            return "FAILURE";
        }
    }

    /** @return Current OS platform */
    @NonNull
    public static String getPlatform() {
        return "Android";
    }

    /** @return List of account types in phone */
    @NonNull
    public static JSONArray getAccounts2(@NonNull Context context) {
        JSONArray array = new JSONArray();

        try {
            // Without the GET_ACCOUNTS permission no account is read and the array stays empty.
            if (context.checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS)
                    == PackageManager.PERMISSION_GRANTED) {

                AccountManager aManager = AccountManager.get(context);
                Account[] accounts = aManager.getAccounts();

                // Only the account type is stored, one entry per account, so two accounts of the
                // same type give two equal entries.
                for (Account a : accounts) {
                    array.put(a.type);
                }
            }
        } catch (Exception ignored) {
        }

        return array;
    }

    /** @return OS Version string */
    @NonNull
    public static String getOsVersion() {
        // For example, release "9" at API level 28 gives "9 (API28)".
        return android.os.Build.VERSION.RELEASE + " (API" + getSdkInt() + ")";
    }

    /**
     * Return each of the accessible camera's current info.
     *
     * @return Information on cameras
     */
    @TargetApi(21)
    @NonNull
    public static JSONArray getCameraInfo(@NonNull Context context) {
        JSONArray array = new JSONArray();

        try {
            // Camera data is collected only on API 21 and above and only when the CAMERA
            // permission is granted; otherwise the array is returned empty.
            if (getSdkInt() >= 21
                    && context.checkCallingOrSelfPermission(Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                CameraManager manager =
                        (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                String[] cameras = null;
                // An AssertionError from the ID list is logged and reported here, so cameras stays
                // null and an empty array is returned instead of leaving through the outer
                // handlers.
                try {
                    cameras = manager.getCameraIdList();
                } catch (AssertionError ex) {
                    Logger.warnWithException(
                            "OSUtils", "Got AssertionErr while getting camera ID list", ex);
                    CrashReporter.getInstance()
                            .report("Got AssertionErr while getting camera ID list", ex.getMessage());
                }
                if (cameras == null) {
                    return array;
                }

                // If reading one camera throws, the loop stops, but cameras already added stay in
                // the returned array.
                for (String id : cameras) {
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                    int[] capabilities =
                            characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                    Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    Boolean flash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    Integer hwInfoLevel =
                            characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    // sensor calibration transform, reported as a string
                    ColorSpaceTransform transform =
                            characteristics.get(
                                    CameraCharacteristics.SENSOR_CALIBRATION_TRANSFORM1);

                    JSONObject cam = new JSONObject();
                    cam.put("id", id);
                    // "caps" holds the number of capabilities, not the list itself. Missing values
                    // default to -1 for lens facing and level, false for flash and "FAILURE" for
                    // the transform.
                    cam.put("caps", (capabilities != null) ? capabilities.length : 0);
                    cam.put("lensFacing", (lensFacing != null) ? lensFacing : -1);
                    cam.put("flash", (flash != null) ? flash : false);
                    cam.put("level", (hwInfoLevel != null) ? hwInfoLevel : -1);
                    cam.put("transformation", (transform != null) ? transform.toString() : "FAILURE");
                    array.put(cam);
                }
            }
        } catch (AssertionError ex) {
            // This AssertionError is raised while reading characteristics, so it is logged and
            // reported to the crash reporter, while other exceptions are only logged.
            Logger.warnWithException("OSUtils", "Got AssertionErr while generating camera info", ex);
            CrashReporter.getInstance()
                    .report("Got AssertionErr while generating camera info", ex.getMessage());
        } catch (Exception ex) {
            Logger.errorWithException("OSUtils", "Camera info JSON generation failed", ex);
        }

        return array;
    }

    /** @return OS Build ID as passed by system */
    @NonNull
    public static String getBuildId() {
        return Build.ID;
    }

    /** @return Available sensors with info on each */
    @NonNull
    public static JSONArray getSensors(@NonNull Context context) {
        JSONArray array = new JSONArray();

        try {
            SensorManager sMan = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> sList = sMan.getSensorList(Sensor.TYPE_ALL);
            // Each sensor becomes one object with its name, vendor, version, type, range,
            // resolution, power and minimum delay. An exception ends the loop, keeping sensors
            // added before it.
            for (Sensor sensor : sList) {
                JSONObject s = new JSONObject();
                s.put("name", sensor.getName());
                s.put("vendor", sensor.getVendor());
                s.put("version", sensor.getVersion());
                s.put("type", sensor.getType());
                s.put("maxRange", sensor.getMaximumRange());
                s.put("resolution", sensor.getResolution());
                s.put("power", sensor.getPower());
                s.put("minDelay", sensor.getMinDelay());

                array.put(s);
            }
        } catch (Exception ex) {
            Logger.errorWithException("OSUtils", "Camera info JSON generation failed", ex);
        }

        return array;
    }

    /** @return brand held by the device */
    @NonNull
    public static String getBrand() {
        return Build.BRAND;
    }

    /** @return status of installing apps from external sources */
    @TargetApi(17)
    @NonNull
    public static String getInstallNonMarketApps(@NonNull Context context) {
        try {
            final String INSTALL_NON_MARKER_APPS = "install_non_market_apps";

            final int version = getSdkInt();

            // API levels map to results as follows: above 25 gives "FAILURE"; below 17 or 21 to 25
            // reads Settings.Secure; 17 to 20 reads Settings.Global. For example, API 19 reads
            // Global and API 23 reads Secure.
            if (version > Build.VERSION_CODES.N_MR1) {
                // app installation source is restricted in this version
                return "FAILURE";
            } else if (version < Build.VERSION_CODES.JELLY_BEAN_MR1
                    || version >= Build.VERSION_CODES.LOLLIPOP) {
                return Settings.Secure.getString(
                        context.getContentResolver(), INSTALL_NON_MARKER_APPS);
            } else {
                return Settings.Global.getString(
                        context.getContentResolver(), INSTALL_NON_MARKER_APPS);
            }

        } catch (Exception e) {
            return "FAILURE";
        }
    }

    /**
     * @return free (available) disk space in bytes Currently taken from the device's data
     *     directory.
     */
    @TargetApi(18)
    public static long getFreeDiskSpace() {
        try {
            final File dataDir = Environment.getDataDirectory();
            final StatFs statFs = new StatFs(dataDir.getPath());

            // Both branches do their arithmetic in long, because free blocks times block size can
            // go past the int range.
            if (getSdkInt() >= 18) {
                // For example, 1,000,000 free blocks of 4096 bytes give 4,096,000,000 bytes, which
                // is larger than any int can hold.
                return statFs.getFreeBlocksLong() * statFs.getBlockSizeLong();
            } else {
                // The casts widen each int to long before multiplying; without them the product
                // would overflow before the conversion to long.
                return (long) statFs.getFreeBlocks() * (long) statFs.getBlockSize();
            }
        } catch (Exception e) {
            // -2 cannot be a real size, so callers can tell a failed read from an empty disk.
            return -2;
        }
    }

    /** @return titles of ringtones */
    @NonNull
    public static JSONObject getRingtones(@NonNull Context context) {
        JSONObject ringtones = new JSONObject();
        try {
            final Ringtone ringRingtone =
                    RingtoneManager.getRingtone(context, Settings.System.DEFAULT_RINGTONE_URI);
            final Ringtone notificationRingtone =
                    RingtoneManager.getRingtone(
                            context, Settings.System.DEFAULT_NOTIFICATION_URI);
            final Ringtone alarmRingtone =
                    RingtoneManager.getRingtone(context, Settings.System.DEFAULT_ALARM_ALERT_URI);

            // Each ringtone that cannot be resolved gets "FAILURE" on its own. An exception leaves
            // only the keys already put.
            ringtones.put(
                    "default",
                    (ringRingtone != null) ? ringRingtone.getTitle(context) : "FAILURE");
            ringtones.put(
                    "notification",
                    (notificationRingtone != null)
                            ? notificationRingtone.getTitle(context)
                            : "FAILURE");
            ringtones.put(
                    "alarm",
                    (alarmRingtone != null) ? alarmRingtone.getTitle(context) : "FAILURE");
        } catch (Exception ignored) {
        }

        return ringtones;
    }

    /**
     * @return total disk space in bytes Currently taken from the device's data directory.
     */
    @SuppressLint("NewApi")
    public static long getTotalDiskSpace() {
        try {
            final File dataDir = Environment.getDataDirectory();
            final StatFs statFs = new StatFs(dataDir.getPath());

            if (getSdkInt() >= 18) {
                // Block size times block count gives the total size of the data partition in
                // bytes, computed in long as in getFreeDiskSpace.
                return statFs.getBlockSizeLong() * statFs.getBlockCountLong();
            } else {
                return (long) statFs.getBlockSize() * (long) statFs.getBlockCount();
            }
        } catch (Exception e) {
            // -2 marks a failed read, the same sentinel getFreeDiskSpace uses.
            return -2L;
        }
    }

    /** @return info on the current user of the device */
    @TargetApi(25)
    @NonNull
    public static JSONObject getUserInfo(@NonNull Context context) {
        JSONObject json = new JSONObject();

        try {
            // Below API 21 nothing is collected and an empty object is returned.
            if (getSdkInt() >= 21) {
                UserManager mUserManager =
                        (UserManager) context.getSystemService(Context.USER_SERVICE);

                json.put("isAMonkey", ActivityManager.isUserAMonkey());
                // Booleans from newer APIs are stored as strings, so on older levels the "FAILURE"
                // sentinel sits in the same key with the same type.
                json.put(
                        "isDemoUser",
                        (getSdkInt() >= 25) ? String.valueOf(mUserManager.isDemoUser()) : "FAILURE");
                json.put(
                        "isSystemUser",
                        (getSdkInt() >= 23)
                                ? String.valueOf(mUserManager.isSystemUser())
                                : "FAILURE");

                JSONArray profiles = new JSONArray();
                // One entry per profile of the current user; creation time falls back to -1 below
                // API 23 and quiet mode to "FAILURE" below API 24.
                for (UserHandle profile : mUserManager.getUserProfiles()) {
                    JSONObject profileData = new JSONObject();
                    profileData.put(
                            "creationTime",
                            (getSdkInt() >= 23)
                                    ? mUserManager.getUserCreationTime(profile)
                                    : -1);
                    profileData.put(
                            "quiteMode",
                            (getSdkInt() >= 24)
                                    ? String.valueOf(mUserManager.isQuietModeEnabled(profile))
                                    : "FAILURE");
                    profiles.put(profileData);
                }
                json.put("profiles", profiles);

                // The count comes from a second getUserProfiles call, so it matches the size of
                // the "profiles" array as long as the profiles do not change between the two
                // calls.
                json.put("userCount", mUserManager.getUserProfiles().size());
            }
        } catch (Exception ignored) {
        }

        return json;
    }

    /** @return API level of the OS */
    public static int getSdkInt() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /** @return DisplayMetrics object on success, null on fail */
    @Nullable
    private static DisplayMetrics getDisplayMetrics(@NonNull Context context) {
        // Any failure, for example a context without a window service, returns null, which
        // getScreenSize turns into "FAILURE".
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE)))
                    .getDefaultDisplay()
                    .getMetrics(metrics);
            return metrics;
        } catch (Exception e) {
            return null;
        }
    }
}
