/*
 * Restarts a given AnimatorSet each time an animation ends, unless the splash view's alpha equals
 * RiderConstants.SPLASH_MIN_SCALE, which turns the set into a loop that stops at that alpha.
 */
package via.rider.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

import via.rider.RiderConstants;

class SplashEndAnimationListener extends AnimatorListenerAdapter {
    final HomePagerFragment fragment;
    final AnimatorSet animatorSet;

    SplashEndAnimationListener(HomePagerFragment fragment, AnimatorSet animatorSet) {
        this.fragment = fragment;
        this.animatorSet = animatorSet;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // Exact float equality: the loop stops only when alpha matches the constant exactly.
        if (fragment.splashView.getAlpha() != RiderConstants.SPLASH_MIN_SCALE) {
            animatorSet.start();
        }
    }
}
