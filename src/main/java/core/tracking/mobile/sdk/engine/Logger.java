package core.tracking.mobile.sdk.engine;

import android.content.Context;

import core.tracking.mobile.sdk.events.BaseEvent;

/**
 * The kit's way into the engine's events buffer.
 */
public class Logger {
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    public boolean queueEvent(BaseEvent event) {
        return CrashReporter.getInstance().buffer.queueEvent(event);
    }

    public void reportError(String message) {
        CrashReporter.getInstance().reportError(message);
    }

    /** Sends all buffered events on the buffer's thread. */
    public void flush(Context context) {
        CrashReporter.getInstance().buffer.sendAllEvents();
    }
}
