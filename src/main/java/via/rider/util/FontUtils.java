package via.rider.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces by family name (e.g. "sans-serif-medium"), or by a string resource holding the name;
 * each is made once. A font file "fonts/NAME" in the assets wins over the system family.
 */
public final class FontUtils {
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private FontUtils() {
    }

    public static Typeface getTypeface(Context context, int nameRes) {
        return getTypeface(context, context.getString(nameRes));
    }

    public static synchronized Typeface getTypeface(Context context, String name) {
        Typeface typeface = CACHE.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            } catch (RuntimeException notInAssets) {
                typeface = Typeface.create(name, Typeface.NORMAL);
            }
            CACHE.put(name, typeface);
        }
        return typeface;
    }
}
