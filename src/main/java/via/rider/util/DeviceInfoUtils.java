package via.rider.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/** Facts about the device for requests. */
public final class DeviceInfoUtils {

    private DeviceInfoUtils() {
    }

    /** The device name and Android version, for example "Google Pixel 7, Android 14". */
    public static String getDeviceInfo(Context context) {
        return DeviceInfoFactory.getDeviceName() + ", Android " + Build.VERSION.RELEASE;
    }

    /** The language tag of the device's locale, as the configuration is localized, e.g. "en-US". */
    public static String getLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.toLanguageTag();
    }
}
