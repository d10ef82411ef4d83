package com.aldabex.mobile.fortersdk.utils;

import android.util.Log;

/**
 * Logging entry points with warning/debug/error/verbose/info levels.
 * Only info output is written, and only when enabled.
 */
public abstract class Logger {
    private static int logLevel;

    private static boolean debugEnabled;

    private static String buildTag(String aldabexTag) {
        // The prefix plus at most 19 characters keeps tags within Android's 23-character limit, so
        // "ActivityEventsHandler" becomes "Ftr-ActivityEventsHandl".
        String finalTag = aldabexTag.length() > 19 ? new StringBuilder().append("Ftr-").append(aldabexTag.substring(0, 19)).toString() : new StringBuilder().append("Ftr-").append(aldabexTag).toString();
        return finalTag;
    }

    public static synchronized void setLogLevel(int logLevel) {
        // Values outside 0 to 5 are ignored, and the previous level stays.
        if (logLevel > 5 || logLevel < 0) {
            return;
        }

        Logger.logLevel = logLevel;
    }

    /**
     * Log a warning.
     * @param aldabexClass The class to be used for logging.
     * @param message The message we want to log.
     */
    public static void warn(String aldabexClass, String message) {
        warnWithException(aldabexClass, message, null);
    }

    /**
     * Log a warning with an exception. Produces no output.
     *
     * @param aldabexClass The class to be used for logging.
     * @param message The message we want to log.
     * @param toLog   The exception to be logged with the message.
     */
    public static void warnWithException(String aldabexClass, String message, Throwable toLog) {
        int level = logLevel;
    }

    /**
     * Logs a debug message.
     * @param aldabexClass  The class to be used for logging.
     * @param message The message we want to log.
     */
    public static void debug(String aldabexClass, String message) {
        debugWithException(aldabexClass, message, null);
    }

    /**
     * Logs a debug message with an exception. Produces no output.
     * @param aldabexClass The class to be used for logging.
     * @param message      The message we want to log.
     * @param toLog        The exception to be logged with the message.
     */
    public static void debugWithException(String aldabexClass, String message, Throwable toLog) {
        int level = logLevel;
    }

    /**
     * Logs an error.
     * @param prefix The class to be used for logging.
     * @param message The message we want to log.
     */
    public static void error(String prefix, String message) {
        errorWithException(prefix, message, null);
    }

    /**
     * Logs an error with an exception. Produces no output.
     * @param aldabexClass The class to be used for logging.
     * @param message The message we want to log.
     * @param toLog   The exception to be logged with the message.
     */
    public static void errorWithException(String aldabexClass, String message, Throwable toLog) {
        int level = logLevel;
    }

    /**
     * Logs a verbose message. Produces no output.
     *
     * @param aldabexClass The class to be used for logging.
     * @param message      The message we want to log.
     */
    public static void verbose(String aldabexClass, String message) {
        int level = logLevel;
    }

    public static void info(String aldabexClass, String message) {
        // This is the only method that writes output, and only while debugEnabled is set.
        if (debugEnabled) {
            Log.i(buildTag(aldabexClass), message);
        }
    }
}
