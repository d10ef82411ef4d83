package via.rider.util;

import android.os.SystemClock;

/** Marks the end of the process start. */
public final class AppStartup {

    private static final Logger logger = Logger.forClass(AppStartup.class);

    private AppStartup() {
    }

    public static void init() {
        logger.info("App start done after " + SystemClock.uptimeMillis() + " ms of uptime");
    }
}
