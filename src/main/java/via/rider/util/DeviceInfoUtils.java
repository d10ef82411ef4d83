package via.rider.util;

import android.content.Context;
import android.os.Build;

/** The device as the server is told about it. */
public final class DeviceInfoUtils {

    private DeviceInfoUtils() {
    }

    /** The device name and Android version, for example "Google Pixel 7, Android 14". */
    public static String getDeviceInfo(Context context) {
        return DeviceInfoFactory.getDeviceName() + ", Android " + Build.VERSION.RELEASE;
    }

    /** The language tag of the app's current locale, for example "en-US". */
    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }
}
