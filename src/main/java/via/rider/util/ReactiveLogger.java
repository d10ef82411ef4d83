package via.rider.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;

/** Logging and timeouts for the steps of a reactive chain. */
public final class ReactiveLogger {
    private ReactiveLogger() {
    }

    /** Logs a step's value, or its error when there is one. */
    public static void logResult(Logger log, String method, String label, Object value, Throwable error) {
        if (error != null) {
            log.error(method + ": " + label + " failed", error);
        } else {
            log.debug(method + ": " + label + " = " + value);
        }
    }

    /** The source's value, or the default when it has none within the timeout. */
    public static <T> Single<T> timeoutWithDefault(Single<T> source, T defaultValue, long timeout, TimeUnit unit) {
        return source.timeout(timeout, unit, Single.just(defaultValue));
    }
}
