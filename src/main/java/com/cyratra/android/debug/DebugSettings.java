package com.cyratra.android.debug;

/**
 * Stub whose setter has no effect.
 */
public class DebugSettings {
    /**
     * The argument is discarded; calling this changes no state.
     */
    public static void setDebugEnabled(boolean enabled) {
    }
}
