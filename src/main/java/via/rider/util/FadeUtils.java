package via.rider.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

import via.rider.RiderConstants;

/**
 * Alpha fades of 100ms by default that also switch the view's visibility.
 */
public class FadeUtils {

    /**
     * Fade out a view
     *
     * @param view the view to fade out
     */
    public static void fadeOut(View view) {
        // A null view or a view that is already GONE is left alone. Visibility changes
        // immediately, and the animation only affects how the view is drawn.
        if (view != null && (view.getVisibility() != View.GONE)) {
            // Cancels any running animation so a fade-in and a fade-out never overlap.
            if (view.getAnimation() != null) {
                view.getAnimation().cancel();
            }

            AlphaAnimation alpha = new AlphaAnimation(RiderConstants.unitScale, RiderConstants.minScale);
            alpha.setDuration(100);

            view.startAnimation(alpha);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Fade in a view
     *
     * @param view the view to fade in
     */
    public static void fadeIn(View view) {
        fadeInWithDuration(view, 100);
    }

    /**
     * Fade in the view
     *
     * @param view     the view to fade in
     * @param duration the animation duration
     */
    public static void fadeInWithDuration(View view, long duration) {
        if (view != null && (view.getVisibility() != View.VISIBLE)) {

            if (view.getAnimation() != null) {
                view.getAnimation().cancel();
            }

            AlphaAnimation alpha = new AlphaAnimation(RiderConstants.minScale, RiderConstants.unitScale);
            alpha.setDuration(duration);

            view.startAnimation(alpha);
            view.setVisibility(View.VISIBLE);
        }
    }
}
