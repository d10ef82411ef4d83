package via.rider.util;

import via.rider.config.FeatureFlags;

public final class KioskUtils {

    private KioskUtils() {
    }

    /** True on a kiosk build, where the app runs on a shared device. */
    public static boolean isKioskMode() {
        return FeatureFlags.KioskMode.isEnabled();
    }
}
