package com.cyratra.android.utils;

public class ColorUtils {

    /**
     * ARGB colour as "#RRGGBB", or "#AARRGGBB" when not opaque. Example: 0xFF00FF00 gives "#00FF00".
     */
    public static String toHexString(int color) {
        return (color >>> 24) == 0xFF ? String.format("#%06X", color & 0xFFFFFF) : String.format("#%08X", color);
    }

    /**
     * Keeps only the printable ASCII characters an HTTP header may carry.
     */
    public static String sanitizeUserAgent(String userAgent) {
        StringBuilder sb = new StringBuilder(userAgent.length());
        for (char c : userAgent.toCharArray()) {
            if (c == '\t' || (c >= 0x20 && c < 0x7F)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
