package via.rider.util.text.format;

/** Cleans text from outside services for display: trimmed, with runs of white space made one space. */
public final class TextFormatter {
    private static final TextFormatter INSTANCE = new TextFormatter();

    private TextFormatter() {
    }

    public static TextFormatter getInstance() {
        return INSTANCE;
    }

    public String format(String text) {
        return text == null ? null : text.trim().replaceAll("\\s+", " ");
    }
}
