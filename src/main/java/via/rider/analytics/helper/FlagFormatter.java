package via.rider.analytics.helper;

/** How analytics attributes write a flag: "Yes" or "No". */
public final class FlagFormatter {

    private FlagFormatter() {
    }

    public static String format(boolean flag) {
        return flag ? "Yes" : "No";
    }
}
