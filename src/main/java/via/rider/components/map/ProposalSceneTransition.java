package via.rider.components.map;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

/** The change between the proposal and the trip layouts: views fade out, move, then fade in. */
class ProposalSceneTransition extends TransitionSet {

    ProposalSceneTransition() {
        setOrdering(ORDERING_SEQUENTIAL);
        addTransition(new Fade(Fade.OUT)).addTransition(new ChangeBounds()).addTransition(new Fade(Fade.IN));
    }
}
