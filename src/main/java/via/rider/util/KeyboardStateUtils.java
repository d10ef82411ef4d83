package via.rider.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/** Whether the soft keyboard is up, judged by how much of the window it covers. */
public final class KeyboardStateUtils {
    private KeyboardStateUtils() {
    }

    /** True when more than 15% of the root view's height is hidden (e.g. 400 of 2000 px). */
    public static boolean isKeyboardVisible(Activity activity) {
        View root = activity.getWindow().getDecorView().getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        return height > 0 && height - visible.bottom > height * 0.15;
    }
}
