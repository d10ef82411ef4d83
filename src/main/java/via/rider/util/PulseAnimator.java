/*
 * start builds one AnimatorSet and keeps it in set. The set holds scaleX and scaleY animators from
 * 1 to 1.1 and back for each non-null view. finish detaches that set, ends it and resets each
 * view's scale to 1. Whether set is null tells both calls whether a pulse is running.
 */
package via.rider.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Pulses views (scale up and back, repeating) until finish(), which ends the current beat first. */
public class PulseAnimator {

    private final List<View> views;
    private AnimatorSet set;

    public PulseAnimator(List<View> views) {
        this.views = views;
    }

    public void start() {
        // A second start while a pulse is running is ignored.
        if (set != null) {
            return;
        }
        List<Animator> animators = new ArrayList<>();
        for (View view : views) {
            if (view == null) {
                continue;
            }
            for (String property : new String[]{"scaleX", "scaleY"}) {
                ObjectAnimator a = ObjectAnimator.ofFloat(view, property, 1f, 1.1f);
                a.setRepeatMode(ValueAnimator.REVERSE);
                a.setRepeatCount(ValueAnimator.INFINITE);
                animators.add(a);
            }
        }
        set = new AnimatorSet();
        // The set's duration applies to every child, so each half-beat (1 to 1.1, or back) lasts
        // 600 ms.
        set.setDuration(600L);
        set.playTogether(animators);
        set.start();
    }

    /** The listener hears onAnimationEnd once the pulse has stopped (at once when none runs). */
    public void finish(Animator.AnimatorListener listener) {
        if (set == null) {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }
        AnimatorSet running = set;
        // The field is cleared before the set ends, so a start called from the listener builds a
        // new set.
        set = null;
        if (listener != null) {
            running.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd(animation);
                }
            });
        }
        running.end();
        // Each view is reset afterwards, so no view is left at a pulsed scale.
        for (View view : views) {
            if (view != null) {
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
        }
    }
}
