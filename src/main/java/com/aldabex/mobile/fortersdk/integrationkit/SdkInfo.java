package com.aldabex.mobile.fortersdk.integrationkit;

/**
 * The SDK's own version, sent with the app-active event.
 */
public abstract class SdkInfo {
    private static final String VERSION = "1.0.0";

    public static String getVersion() {
        return VERSION;
    }
}
