package via.rider.util;

import android.os.Handler;
import android.os.Looper;

/** Main-thread helpers. */
public final class ThreadUtils {

    private static final Logger logger = Logger.forClass(ThreadUtils.class);

    private ThreadUtils() {
    }

    /** Logs when called off the main thread, for code that must run on it. */
    public static void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            logger.error("Called off the main thread: " + Thread.currentThread().getName());
        }
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
