package sdk.core.remote.debug.reporting;

import org.json.JSONException;
import org.json.JSONObject;

import core.tracking.mobile.sdk.engine.CrashReporter;

/**
 * Sends a log line to the collector through the engine's error reports.
 */
public class RemoteLogger {
    private static final RemoteLogger instance = new RemoteLogger();

    public static RemoteLogger getInstance() {
        return instance;
    }

    public void log(String message) throws JSONException {
        CrashReporter.getInstance().reportError(new JSONObject().put("log", message).toString());
    }
}
