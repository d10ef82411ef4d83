package via.rider.util;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Locale;

/** Applied after each setContentView: lays the screen out in the direction of the current locale. */
public final class ContentViewHelper {

    private ContentViewHelper() {
    }

    public static void apply(Activity activity) {
        activity.getWindow().getDecorView().setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
    }
}
