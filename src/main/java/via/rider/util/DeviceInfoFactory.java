/*
 * Gathers app, build and device identity, plus the current time and location, into the
 * AddressLookup object that is sent with backend requests. createRequestInfo builds it from the
 * wrapped Context, assembling AppInfo from package version data and Build fields. The static
 * helpers work on their own as well. The Android ID is cached in a static field shared by every
 * instance.
 */
package via.rider.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import via.rider.config.FeatureFlags;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.client.AppInfo;
import via.rider.frontend.entity.client.AppType;
import via.rider.frontend.entity.client.PlatformType;
import via.rider.frontend.entity.client.TimeInfo;
import via.rider.frontend.entity.client.VersionInfo;

@SuppressWarnings("deprecation")
public class DeviceInfoFactory {

    private Context context;
    /**
     * Stays null until a read returns a value; after that it is reused for the life of the
     * process.
     */
    private static String cachedAndroidId = null;

    public DeviceInfoFactory(Context context) {
        this.context = context;
    }

    /**
     * If the app's own package cannot be found, the checked exception is rethrown as an unchecked
     * IllegalStateException.
     */
    public static String getVersionCode(Context context) {
        try {
            return Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same package lookup and failure rule as getVersionCode, but returns the version name.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private AppInfo buildDeviceInfo(Context context) {
        return new AppInfo(
                AppType.RIDER,
                buildAppInfo(context),
                PlatformType.ANDROID,
                context.getPackageName(),
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.RELEASE,
                getAndroidId(this.context),
                FeatureFlags.KioskMode.get());
    }

    private VersionInfo buildAppInfo(Context context) {
        return new VersionInfo(getVersionName(this.context), getVersionCode(context));
    }

    public AddressLookup createRequestInfo() {
        // The time is in seconds as a double, so 1,500 ms since the epoch becomes 1.5.
        return new AddressLookup(buildDeviceInfo(this.context),
                new TimeInfo(System.currentTimeMillis() / 1000D, LocationUtils.getLocation(this.context)));
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: with manufacturer "Maker", model "Maker X1" returns as is
        // and model "X1" becomes "Maker X1". The prefix test is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public static String getAndroidId(Context context) {
        // Reads the setting at most three times per call while the value is still null. If all
        // three reads return null, the next call tries again.
        for (int i = 0; i < 3 && cachedAndroidId == null; i++) {
            cachedAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return cachedAndroidId;
    }
}
