/*
 * Tracks a splash animation through the splashAnimating flag of HomePagerFragment. When the
 * animation ends, the listener restores the splash view to full opacity and hands control back to
 * the fragment.
 */
package via.rider.fragments;

import android.animation.Animator;

class SplashAnimationListener implements Animator.AnimatorListener {
    final HomePagerFragment fragment;

    SplashAnimationListener(HomePagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        fragment.splashAnimating = true;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // Alpha is reset to 1 before onSplashAnimationEnd runs, so that handler sees an opaque
        // view; cancel neither resets alpha nor calls the handler.
        fragment.splashView.setAlpha(1f);
        fragment.splashAnimating = false;
        fragment.onSplashAnimationEnd();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        fragment.splashAnimating = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        fragment.splashAnimating = false;
    }
}
