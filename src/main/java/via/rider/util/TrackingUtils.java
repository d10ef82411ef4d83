package via.rider.util;

import android.content.Context;

/** Describes this install for location tracking. */
public final class TrackingUtils {

    private TrackingUtils() {
    }

    /** The device name and app version, for example "Google Pixel 7, 5.1.0". */
    public static String getDescription(Context context) {
        return DeviceInfoFactory.getDeviceName() + ", " + DeviceInfoFactory.getVersionName(context);
    }
}
