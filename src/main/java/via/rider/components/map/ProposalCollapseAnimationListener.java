package via.rider.components.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.transition.TransitionManager;

import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.ProposalViewStateEvent;

/**
 * Animation end listener of {@link AcceptedProposalView} that hides the trip views
 */
class ProposalCollapseAnimationListener extends AnimatorListenerAdapter {

    final AcceptedProposalView view;

    ProposalCollapseAnimationListener(AcceptedProposalView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // swap the trip views back for the proposal layout and move to its scene
        view.tripProgressLayout.setVisibility(View.GONE);
        view.tripCard.setVisibility(View.GONE);
        view.proposalLayout.setVisibility(View.VISIBLE);
        // The trip views are hidden before the scene transition, so the transition starts from the
        // proposal layout alone.
        ProposalSceneTransition transitionSet = new ProposalSceneTransition();
        TransitionManager.go(view.sceneHolder.getScene(), transitionSet);
        view.refreshLayout();
        // Posted last, after the views and scene are swapped, so subscribers see the view already
        // back in the proposal state.
        ViaRiderApplication.getInstance().getEventBus().post(new ProposalViewStateEvent(false));
    }
}
