/*
 * Measures views and the screen for the SDK: dp-to-pixel conversion, the visible share of a view,
 * and view or screen bounds in dp as JSON. Every conversion uses the system resources' density,
 * not the view's own context.
 */
package com.cyratra.android.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewBoundsUtil {

    public static int dpToPx(int dp) {
        // Example: 16 dp at density 2.75 is 44 px after rounding.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Share of the view's area on screen, 0 to 100. Example: 100x200 px with 100x50 shown gives 25.
     */
    public static int getVisiblePercentage(View view) {
        Rect visible = new Rect();
        // The product is taken in long so that large views can't overflow int.
        long area = (long) view.getWidth() * view.getHeight();
        // A hidden view, a zero-size view or one with no part on screen gives 0, which also avoids
        // dividing by zero. Example: a 100x200 view showing 40x50 gives 100*2000/20000 = 10.
        if (!view.isShown() || area <= 0 || !view.getGlobalVisibleRect(visible)) {
            return 0;
        }
        return (int) NumberRounder.roundHalfUp(100.0 * visible.width() * visible.height() / area, 0);
    }

    public static int getVisibilityPercentage(View view) {
        // Same result as getVisiblePercentage.
        return getVisiblePercentage(view);
    }

    /**
     * The view's bounds on screen in dp.
     */
    public static JSONObject getViewRect(View view) throws JSONException {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Pixels are divided by density. Example: at density 2, a view at (100, 300) px sized
        // 200x80 gives x 50, y 150, width 100, height 40.
        return rect(location[0] / density, location[1] / density, view.getWidth() / density, view.getHeight() / density);
    }

    /**
     * The screen's bounds in dp.
     */
    public static JSONObject getWindowRect() throws JSONException {
        DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
        // The origin is always (0, 0). Example: 1080x2340 px at density 3 gives width 360 and
        // height 780.
        return rect(0, 0, m.widthPixels / m.density, m.heightPixels / m.density);
    }

    private static JSONObject rect(double x, double y, double width, double height) throws JSONException {
        return new JSONObject().put("x", x).put("y", y).put("width", width).put("height", height);
    }
}
