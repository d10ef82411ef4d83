/*
 * Routes SDK log messages to two places. Logcat receives them filtered by a settable minimum
 * level, and an optional SdkMonitorManager listener receives every message regardless of that
 * level. All state is static, so setLogLevel and setListener affect every caller in the process.
 */
package com.cyratra.android.utils;

import android.util.Log;

import androidx.annotation.IntRange;

import com.cyratra.android.SdkMonitorManager;

public class Logger {
    /**
     * Minimum Android level printed to Logcat. The default is Log.ERROR, so only logError and
     * logErrorWithException print until the level is lowered.
     */
    private static int logLevel = Log.ERROR;
    private static SdkMonitorManager listener;

    /**
     * Sets the Log Level for the SDK Logcat output, from the wanted level and below.
     * ERROR (6) - DEFAULT
     * WARNING (5)
     * INFO (4)
     * DEBUG (3)
     * VERBOSE (2)
     **/
    public static void setLogLevel(@IntRange(from = Log.VERBOSE, to = Log.ERROR) int inputLevel) {
        // IntRange is only a lint check, so values outside it are stored as given; for example, 7
        // hides even errors.
        logLevel = inputLevel;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setListener(SdkMonitorManager listener) {
        Logger.listener = listener;
    }

    public static void logError(String tag, String text) {
        // Errors print for any level from VERBOSE (2) up to ERROR (6); a level above 6 silences
        // them.
        if (logLevel <= Log.ERROR) {
            Log.e(tag, text);
        }
        // The listener is checked on each call and receives the message even when Logcat filtering
        // dropped it.
        if (listener != null) {
            sendToListener("E", tag, text);
        }
    }

    public static void logErrorWithException(String tag, String text, Throwable thr) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, text, thr);
        }
        if (listener != null) {
            // The throwable's toString is appended because the listener receives one string, with
            // no stack trace.
            sendToListener("E", tag, text + " " + thr.toString());
        }
    }

    public static void logWarning(String tag, String text) {
        if (logLevel <= Log.WARN) {
            Log.w(tag, text);
        }
        if (listener != null) {
            sendToListener("W", tag, text);
        }
    }

    public static void logDebug(String tag, String text) {
        // With the default ERROR level, 6 <= 3 is false, so debug lines reach only the listener.
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, text);
        }
        if (listener != null) {
            sendToListener("D", tag, text);
        }
    }

    public static void logVerbose(String tag, String text) {
        if (logLevel <= Log.VERBOSE) {
            Log.v(tag, text);
        }
        if (listener != null) {
            sendToListener("V", tag, text);
        }
    }

    /**
     * Formats one line per message as millis, level letter, tag and text, e.g. "12345 D/f:
     * started\n". Callers must have checked that the listener is non-null.
     */
    private static void sendToListener(String logLevel, String tag, String message) {
        long time = System.currentTimeMillis();
        listener.log(time + " " + logLevel + "/" + tag + ": " + message + "\n");
    }
}
