/*
 * Adds nothing to ProposalAnimationEndEvent; the view type passes straight to the parent
 * constructor.
 */
package via.rider.eventbus.event;

import via.rider.components.map.SuggestedProposalView;

public class ViewTypeChangedEvent extends ProposalAnimationEndEvent {

    public ViewTypeChangedEvent(SuggestedProposalView.ViewType viewType) {
        super(viewType);
    }
}
