// Stand-in for androidx.emoji (not served here): only the members the app calls.
package androidx.emoji.text;

/**
 * Here init replaces the instance on each call and loads no emoji, unlike the library, which keeps
 * the first instance and loads emoji.
 */
public class EmojiCompat {

    private static volatile EmojiCompat instance;
    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        instance = new EmojiCompat(config);
        return instance;
    }

    public abstract static class Config {
        boolean replaceAll;
        boolean spanIndicator;

        public Config setReplaceAll(boolean replaceAll) {
            this.replaceAll = replaceAll;
            return this;
        }

        public Config setEmojiSpanIndicatorEnabled(boolean enabled) {
            this.spanIndicator = enabled;
            return this;
        }
    }
}
