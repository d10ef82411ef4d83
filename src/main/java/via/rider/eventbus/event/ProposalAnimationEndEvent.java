/*
 * Carries a SuggestedProposalView.ViewType fixed at construction; ViewTypeChangedEvent extends
 * this class and shares the field and getter as they are.
 */
package via.rider.eventbus.event;

import via.rider.components.map.SuggestedProposalView;

public class ProposalAnimationEndEvent {

    private final SuggestedProposalView.ViewType viewType;

    public ProposalAnimationEndEvent(SuggestedProposalView.ViewType viewType) {
        this.viewType = viewType;
    }

    public SuggestedProposalView.ViewType getViewType() {
        return viewType;
    }
}
