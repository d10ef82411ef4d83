package com.aldabex.mobile.fortersdk.integrationkit;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.tracking.mobile.sdk.engine.CrashReporter;
import core.tracking.mobile.sdk.engine.Logger;
import core.tracking.mobile.sdk.events.BaseEvent;
import core.tracking.mobile.sdk.model.AppActiveEvent;
import core.tracking.mobile.sdk.model.EventType;
import core.tracking.mobile.sdk.model.GenericEvent;
import core.tracking.mobile.sdk.model.PermissionEvent;
import core.tracking.mobile.sdk.model.SdkConfig;
import core.tracking.mobile.sdk.model.SensorsEvent;

import com.aldabex.mobile.fortersdk.utils.DeviceInfo;
import com.aldabex.mobile.fortersdk.utils.DeviceUtils;
import com.aldabex.mobile.fortersdk.utils.HashUtils;
import com.aldabex.mobile.fortersdk.utils.InstalledAppsCollector;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;

/**
 * An abstract utilities class that provides static methods for creating events which are handled by the library.
 */
public abstract class AldabexHelper {

    /**
     * One background executor is shared by every send method here, so tasks run off the caller's
     * thread.
     */
    private static final ExecutorService executor = HashUtils.newExecutor();

    /** Build a custom event using the generic event type
     * @param eventType The type of the event.
     * @return A {@link GenericEvent} event that was prepared from the given data.
     */
    @NonNull
    public static BaseEvent buildEvent(@NonNull EventType eventType, @NonNull String accountId, @Nullable String mobileUid, @Nullable String customerUid, @Nullable String uniqueId) {
        // Fields are copied as given. Null IDs are stored as null, with no checks.
        GenericEvent myevent = new GenericEvent();
        myevent.setEventType(eventType);
        myevent.setAccountId(accountId);
        myevent.setMobileUid(mobileUid);
        myevent.setCustomerUid(customerUid);
        myevent.setUniqueId(uniqueId);

        return myevent;
    }

    /**
     * Send a NetworkConfigurationDataEvent.
     * @param context Context for preparing the event.
     */
    public static void sendNetworkConfigEvent(@NonNull Context context) {
        // Submission failures, such as a rejected task, are only logged, so callers never see an
        // exception.
        try {
            executor.execute(new NetworkConfigurationTask(context));
        } catch (Throwable ex) {
            com.aldabex.mobile.fortersdk.utils.Logger.warnWithException("AldabexHelper", "Failed to create a thread for queuing NetworkConfigurationDataEvent.", ex);
        }
    }

    /**
     * Send a Location event.
     * @param context Context for preparing the event.
     * @param location The current device's location, if known.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void sendLocationEvent(@NonNull Context context, @Nullable Location location) {
        try {
            // The location may be null. It is passed to the task unchanged.
            executor.execute(new GeocodeLocationTask(location, context));
        } catch (Throwable th) {
            com.aldabex.mobile.fortersdk.utils.Logger.warnWithException("AldabexHelper", "Failed to create a thread and queue a Location event.", th);
        }
    }

    /**
     * Send a referral event built from the intent that brought the user to the activity.
     * @param intent The intent that was used to bring the user to the activity.
     */
    public static void sendReferralEvent(@Nullable Intent intent) {
        try {
            executor.execute(new ReferrerTask(intent));
        } catch (Throwable th) {
            com.aldabex.mobile.fortersdk.utils.Logger.warnWithException("AldabexHelper", "Failed to create a thread and queue a referral event.", th);
        }
    }

    /**
     * Send a network interfaces event.
     * @param context Context for preparing the event.
     */
    public static void sendNetworkInterfacesEvent(@NonNull Context context) {
        try {
            executor.execute(new NetworkInterfacesTask(context));
        } catch (Throwable th) {
            com.aldabex.mobile.fortersdk.utils.Logger.warnWithException("AldabexHelper", "Failed to create a thread and queue a NetworkInterfacesEvent: ", th);
        }
    }

    /**
     * Send a permissionDenied event.
     * @param context Context for preparing the event.
     */
    public static void sendPermissionDeniedEvent(@NonNull Context context) {
        try {
            // Unlike the other send methods, this builds and queues the event on the caller's
            // thread. Coordinates and provider are fixed placeholders, and no location is read.
            PermissionEvent permissionDeniedEvent = new PermissionEvent();
            permissionDeniedEvent.setLatitude("-99");
            permissionDeniedEvent.setLongitude("-99");
            permissionDeniedEvent.setStatus("NO_PREMISSION");
            permissionDeniedEvent.setProvider("N/A");
            permissionDeniedEvent.setContext(context);
            Logger.getInstance().queueEvent(permissionDeniedEvent);
        } catch (Throwable th) {
            com.aldabex.mobile.fortersdk.utils.Logger.warnWithException("AldabexHelper", "Failed to create a thread and queue a Location event.", th);
        }
    }

    /**
     * Create an AppActiveEvent with all the gathered data from the device.
     * @param context Context for preparing the event.
     * @return The gathered data in the format of an AppActiveEvent.
     */
    @NonNull
    public static AppActiveEvent buildAppActiveEvent(@NonNull Context context) {
        AppActiveEvent event = new AppActiveEvent();
        // Any throw below stops filling at that step. The event is still returned, with only the
        // fields set so far.
        try {
            event.setDeviceId(DeviceInfo.getDeviceId(context));
            event.setApplicationId(HashUtils.getApplicationId(context));
            event.setAppVersion(HashUtils.getAppVersion(context));
            event.setLanguage(DeviceUtils.getLanguage2());
            String inputMethods = DeviceUtils.getInputMethods(context);
            // Strings under 250 characters are kept whole. Longer ones are cut to 249, so 300
            // characters become 249.
            event.setInputMethods(inputMethods.substring(0, inputMethods.length() < 250 ? inputMethods.length() : 249));
            event.setCurrency(DeviceUtils.getCurrency(context));
            event.setFreeDiskSpace(Long.toString(DeviceUtils.getFreeDiskSpace()));
            event.setTotalDiskSpace(Long.toString(DeviceUtils.getTotalDiskSpace()));

            SdkConfig config = CrashReporter.getInstance().getConfig();
            Boolean knownRootedValue = null;
            if (config != null) {
                knownRootedValue = config.getRootedOverride();
            }
            // Fall back to detection unless the config reports the device as rooted.
            if (knownRootedValue == null || !knownRootedValue) {
                // Detection can return null, which is stored as the string "null".
                knownRootedValue = isDeviceRooted(context);
            }
            event.setRooted(String.valueOf(knownRootedValue));


            event.setBuildInfo(DeviceUtils.getBuildInfo());
            event.setOsVersion(DeviceUtils.getOsVersion());
            event.setBuildId(DeviceUtils.getBuildId());
            event.setBrand(DeviceUtils.getBrand());
            event.setPlatform(DeviceUtils.getPlatform());
            // Hardware ID is always sent as the fixed "N/A".
            event.setHardwareId("N/A");
            event.setScreenSize(DeviceUtils.getScreenSize(context));
            event.setUserAgent(DeviceUtils.getUserAgent());
            // Milliseconds since boot, including deep sleep.
            event.setElapsedRealtime(Long.toString(SystemClock.elapsedRealtime()));

            event.setTimeZone(HashUtils.getTimeZone());
            event.setLocale(HashUtils.getLocale());
            event.setCountry(HashUtils.getCountry());

            event.setSdkVersion(SdkInfo.getVersion());

            event.setRoaming(DeviceInfo.isRoaming2(context));
            event.setSimOperatorName(DeviceInfo.getOperatorName(context, true));
            event.setNetworkOperatorName(DeviceInfo.getOperatorName(context, false));
            event.setNetworkType(DeviceInfo.getNetworkTypeLabel(context));
            event.setNetworkMcc(DeviceInfo.getMcc(context, false));
            event.setSimMcc(DeviceInfo.getMcc(context, true));
            event.setNetworkMnc(DeviceInfo.getMnc(context, false));
            event.setSimMnc(DeviceInfo.getMnc(context, true));
            event.setAccounts(DeviceUtils.getAccounts2(context));
            event.setInstallNonMarketApps(DeviceUtils.getInstallNonMarketApps(context));
            event.setRingtones(DeviceUtils.getRingtones(context));
            event.setUserInfo(DeviceUtils.getUserInfo(context));

            event.setInstalledApps(InstalledAppsCollector.collectInstalledAppsInfo(context));
            event.setInstallSource(HashUtils.getInstallSource(context));
        } catch (Throwable th) {
            // Reported through the engine logger, because the local Logger's warning and error
            // calls write nothing.
            Logger.getInstance().reportError("AldabexHelper => Failed generating app/active: " + th);
        }

        return event;
    }

    /**
     * Create an SensorsEvent with all the gathered data from the device.
     * @param context Context for preparing the event.
     * @return The gathered data in the format of an SensorsEvent.
     */
    @NonNull
    public static SensorsEvent buildSensorsEvent(@NonNull Context context) {
        SensorsEvent event = new SensorsEvent();
        // A failure in either call leaves the remaining field unset. The event is returned
        // regardless.
        try {
            event.setCameraInfo(DeviceUtils.getCameraInfo(context));
            event.setSensors(DeviceUtils.getSensors(context));
        } catch (Throwable th) {
            Logger.getInstance().reportError("AldabexHelper => Failed generating app/sensors: " + th);
        }

        return event;
    }

    /**
     * Checks if the device is rooted. Boolean value can be returned as null if for some reason we can't determine it.
     * @param context Context to gather the required information to check this.
     * @return Whether or not the device is rooted.
     */
    public static Boolean isDeviceRooted(@NonNull Context context) {
        try {
            // Looked up by reflection, so there is no compile-time dependency. A missing class or
            // method, an invocation error or a non-Boolean result all return null.
            Class <?> c = Class.forName("io.fabric.sdk.android.a.b.l");
            Method m = c.getMethod("isRooted", Context.class);

            // The method is static, hence the null receiver.
            return (Boolean)m.invoke(null, context);
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Delegates to the engine Logger, not the utils Logger of the same name.
     */
    public static void flushEvents(@NonNull Context ctx) {
        Logger.getInstance().flush(ctx);
    }

    /** Send app-active, sensors, network interfaces, contacts histogram and network configuration events at the same time.
     * @param context Context to prepare the events with.
     */
    public static void sendAllInitialEvents(@NonNull Context context) {
        // Both events are built synchronously on the caller's thread. The three sends after them
        // only submit background tasks.
        Logger.getInstance().queueEvent(buildAppActiveEvent(context));
        Logger.getInstance().queueEvent(buildSensorsEvent(context));
        sendNetworkInterfacesEvent(context);
        sendContactsHistogramEvent(context);
        sendNetworkConfigEvent(context);
        // The background tasks may not have queued their events yet, so those can go out on a
        // later flush instead of this one.
        flushEvents(context);
    }

    /** Send app-active, network interfaces events at the same time.
     * @param context Context to prepare the events with.
     */
    public static void sendActiveEvents(@NonNull Context context) {
        Logger.getInstance().queueEvent(buildAppActiveEvent(context));
        // The network interfaces event may likewise miss the flush below.
        sendNetworkInterfacesEvent(context);
        flushEvents(context);
    }

    /**
     * Queues a contacts histogram event on the background executor.
     */
    private static void sendContactsHistogramEvent(@NonNull Context context) {
        try {
            executor.execute(new LocationCaptureTask(context));
        } catch (Throwable th) {
            com.aldabex.mobile.fortersdk.utils.Logger.warnWithException("AldabexHelper", "Failed to create a thread and queue a contacts histogram event.", th);
        }
    }
}
