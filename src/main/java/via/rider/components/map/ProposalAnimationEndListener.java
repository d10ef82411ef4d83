package via.rider.components.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animation end listener for the trip card animation started by {@link ProposalTransitionEndListener}
 */
class ProposalAnimationEndListener extends AnimatorListenerAdapter {

    final ProposalTransitionEndListener owner;

    ProposalAnimationEndListener(ProposalTransitionEndListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Reaches the proposal view through the owning transition listener.
        owner.view.tripCard.setAnimating(false);
        owner.view.refreshLayout();
    }
}
