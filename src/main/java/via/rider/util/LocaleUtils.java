/*
 * Reads the layout direction from the context's resource configuration, so the answer follows that
 * context's current locale.
 */
package via.rider.util;

import android.content.Context;
import android.view.View;

/** Facts about the app's current locale. */
public final class LocaleUtils {
    private LocaleUtils() {
    }

    public static boolean isRightToLeft(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
