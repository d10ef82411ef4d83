package via.rider.model;

import via.rider.frontend.entity.proposal.Proposal;

/** A proposal in the proposals list, the currency of its price and whether it is the selected one. */
public class ProposalItem {
    private final Proposal proposal;
    private final boolean selected;
    private final String currency;

    public ProposalItem(Proposal proposal, boolean selected, String currency) {
        this.proposal = proposal;
        this.selected = selected;
        this.currency = currency;
    }

    public Proposal getProposal() {
        return proposal;
    }

    public boolean isSelected() {
        return selected;
    }

    /** ISO code of the price's currency; null when the proposal names none. */
    public String getCurrency() {
        return currency;
    }
}
