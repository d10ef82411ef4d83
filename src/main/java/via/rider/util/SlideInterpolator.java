package via.rider.util;

import android.view.animation.Interpolator;

/** Eases a slide in: fast at first, slowing to a stop (1 - (1 - t)^3). */
public class SlideInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float rest = 1f - input;
        return 1f - rest * rest * rest;
    }
}
