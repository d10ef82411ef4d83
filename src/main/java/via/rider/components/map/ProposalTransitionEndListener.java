package via.rider.components.map;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;

/**
 * Transition end listener of {@link AcceptedProposalView} that shows the trip views
 */
class ProposalTransitionEndListener extends TransitionListenerAdapter {

    final AcceptedProposalView view;

    ProposalTransitionEndListener(AcceptedProposalView view) {
        this.view = view;
    }

    @Override
    public void onTransitionEnd(@NonNull Transition transition) {
        super.onTransitionEnd(transition);
        // swap the proposal layout for the trip views and slide the trip card in
        view.proposalLayout.setVisibility(View.GONE);
        view.tripProgressLayout.setVisibility(View.VISIBLE);
        view.updateTripProgress(
                view.tripProgressLayout,
                view.tripCard
        );
        view.tripCard.setVisibility(View.VISIBLE);
        // Camera stays off for the trip card from here on.
        view.tripCard.setCameraEnabled(false);
        view.refreshLayout();
        // The end listener clears the animating flag and refreshes the layout again once the card
        // settles.
        view.tripCard.animate()
                .translationY(0)
                .alpha(1)
                .setDuration(300)
                .setListener(new ProposalAnimationEndListener(this));
    }

}
