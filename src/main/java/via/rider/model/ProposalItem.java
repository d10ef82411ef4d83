package via.rider.model;

import via.rider.frontend.entity.proposal.Proposal;

/** A proposal in the proposals list and whether it is the selected one. */
public class ProposalItem {
    private final Proposal proposal;
    private final boolean selected;

    public ProposalItem(Proposal proposal, boolean selected) {
        this.proposal = proposal;
        this.selected = selected;
    }

    public Proposal getProposal() {
        return proposal;
    }

    public boolean isSelected() {
        return selected;
    }
}
