package via.rider.components;

/** TextChangeListener's default hooks, for a listener that overrides them and defers to the defaults (which do nothing). */
public final class TextWatcherHelper {

    private TextWatcherHelper() {
    }

    public static void beforeTextChanged(TextChangeListener listener, CharSequence s, int start, int count, int after) {
    }

    public static void onTextChanged(TextChangeListener listener, CharSequence s, int start, int before, int count) {
    }

    public static void notifyBeforeTextChanged(TextChangeListener listener, CharSequence s, int start, int count, int after) {
        beforeTextChanged(listener, s, start, count, after);
    }

    public static void notifyTextChanged(TextChangeListener listener, CharSequence s, int start, int before, int count) {
        onTextChanged(listener, s, start, before, count);
    }
}
