package via.rider.components;

import via.rider.ViaRiderApplication;

/** Reports an uncaught exception, then hands it to the handler that was the default before. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        ViaRiderApplication app = ViaRiderApplication.getInstance();
        if (app != null && app.getErrorReporter() != null) {
            app.getErrorReporter().report(e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
