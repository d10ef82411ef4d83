/*
 * Mirrors an animator's lifecycle into the pulseAnimating flag of HomePagerFragment. The flag is
 * set true on start and false on end, cancel and repeat, so the fragment can check it to tell
 * whether a pulse is running.
 */
package via.rider.fragments;

import android.animation.Animator;

class PulseAnimationListener implements Animator.AnimatorListener {
    final HomePagerFragment fragment;

    PulseAnimationListener(HomePagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        fragment.pulseAnimating = true;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        fragment.pulseAnimating = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        fragment.pulseAnimating = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        fragment.pulseAnimating = false;
    }
}
