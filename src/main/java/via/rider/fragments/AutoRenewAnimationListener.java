/*
 * Restores the auto-renew area after the check panel slides out: the info row becomes tappable
 * again and the panel is hidden. End and cancel do the same work, so an interrupted slide leaves
 * the same state. It reaches the fragment's package-private layout fields directly.
 */
package via.rider.fragments;

import android.animation.Animator;
import android.view.View;

class AutoRenewAnimationListener implements Animator.AnimatorListener {
    final ActiveSubscriptionFragment owner;

    AutoRenewAnimationListener(ActiveSubscriptionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.autoRenewInfoLayout.setClickable(true);
        owner.autoRenewCheckLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        owner.autoRenewInfoLayout.setClickable(true);
        owner.autoRenewCheckLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
