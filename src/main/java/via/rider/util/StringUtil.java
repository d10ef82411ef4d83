package via.rider.util;

/** Text of values that may be missing. */
public final class StringUtil {
    private StringUtil() {
    }

    /** The value's text; null stays null (not "null"). */
    public static String valueOf(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
