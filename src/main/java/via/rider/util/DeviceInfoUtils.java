package via.rider.util;

import android.content.Context;

import java.util.Locale;

/** Facts about the device for requests. */
public final class DeviceInfoUtils {

    private DeviceInfoUtils() {
    }

    /** The language tag of the device's locale, as the configuration is localized, e.g. "en-US". */
    public static String getLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.toLanguageTag();
    }
}
