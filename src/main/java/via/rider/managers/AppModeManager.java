package via.rider.managers;

import via.rider.config.FeatureFlags;

/** The mode the app runs in. */
public final class AppModeManager {

    private AppModeManager() {
    }

    /** The shared-device kiosk mode. */
    public static final class Kiosk {
        private Kiosk() {
        }

        public static boolean isActive() {
            return FeatureFlags.KioskMode.isEnabled();
        }
    }
}
