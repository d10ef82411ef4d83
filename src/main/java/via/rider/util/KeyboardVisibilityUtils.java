package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Class to handle keyboard opens and closing
 */
public class KeyboardVisibilityUtils {
    /**
     * Convert dp to PX
     *
     * @param context activity context
     * @param dp the value in dp
     * @return the value in pixels
     */
    public static float dpToPx(Context context, float dp) {
        // Scales by densityDpi / 160. At 420dpi, 100dp becomes 262.5px, which callers round to
        // 263.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Handle keyboard visibility
     *
     * @param activity Activity
     * @param listener keyboard listener
     */
    public static void addKeyboardListener(Activity activity, KeyboardListener listener) {
        // Fails at once instead of when the first layout callback runs.
        if (activity == null) {
            throw new NullPointerException("Parameter:activity must not be null");
        }
        if (listener == null) {
            throw new NullPointerException("Parameter:listener must not be null");
        }

        View contentView = getContentView(activity);
        // Each call registers a new listener on the content view. Every registered listener
        // reports on its own.
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new KeyboardVisibilityListener(activity, contentView, listener));
    }

    /**
     * Returns the first child of the content frame, which is the activity's own layout. If no
     * content view has been set yet, getChildAt(0) returns null.
     */
    private static View getContentView(final Activity activity) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        return root.getChildAt(0);
    }


    /**
     * Check if keyboard opened or closed
     *
     * @param activity the activity
     * @return true if keyboard is opened, false otherwise
     */
    public static boolean isKeyboardVisible(Activity activity) {
        // Applies the same 100dp gap test as KeyboardVisibilityListener, but as a single check at
        // the moment it is called.
        final Rect visibleFrame = new Rect();
        View contentView = getContentView(activity);

        // estimate keyboard height to be ~100dp
        final int keyboardThreshold = Math.round(dpToPx(activity, 100.0f));
        contentView.getWindowVisibleDisplayFrame(visibleFrame);

        return (contentView.getRootView().getHeight() - visibleFrame.height()) > keyboardThreshold;
    }

    public interface KeyboardListener {

        /**
         * Callback method to get keyboard visibility and height
         *
         * @param visible        true if keyboard is visible, false otherwise
         * @param contentHeight  the content height
         */
        void onKeyboardVisibilityChanged(boolean visible, int contentHeight);
    }
}
