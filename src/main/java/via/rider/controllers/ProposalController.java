package via.rider.controllers;

import java.util.Locale;

import via.rider.frontend.entity.proposal.Proposal;
import via.rider.frontend.entity.ride.ProposalEntry;

/**
 * The suggested proposal as the booking flow reads it: the one selected on the proposal sheet,
 * with its price (ride cost in cents, shown as units); a cleared one can be brought back.
 */
public class ProposalController {
    private final PrebookedController proposals;
    private Proposal previousProposal;
    private boolean bookingInProgress;
    private boolean scheduleChanged;

    public ProposalController(PrebookedController proposals) {
        this.proposals = proposals;
    }

    public boolean isBookingInProgress() {
        return bookingInProgress;
    }

    public boolean hasSuggestedProposal() {
        return getSuggestedProposal() != null;
    }

    public Proposal getSuggestedProposal() {
        ProposalEntry selected = proposals.getSelectedProposal();
        return selected != null ? selected.getProposal() : null;
    }

    /** The suggested proposal becomes the previous one, which restorePreviousProposal brings back. */
    public void clearSuggestedProposal() {
        if (hasSuggestedProposal()) {
            previousProposal = getSuggestedProposal();
            proposals.showProposal(null, 0, false);
        }
    }

    /** The sheet shows the suggested proposal again. */
    public void refreshSuggestedProposal() {
        proposals.refresh();
    }

    public void restorePreviousProposal() {
        ProposalEntry previous = previousProposal != null ? proposals.getProposal(previousProposal.getProposalId()) : null;
        if (previous != null) {
            proposals.showProposal(previous, 0, false);
            previousProposal = null;
            scheduleChanged = false;
        }
    }

    public Double getPrice() {
        Proposal suggested = getSuggestedProposal();
        Integer cost = suggested == null || suggested.getRideInfo() == null ? null : suggested.getRideInfo().getRideCost();
        return cost == null ? null : cost / 100.0;
    }

    public String getPriceText() {
        Double price = getPrice();
        return price == null ? "" : String.format(Locale.getDefault(), "%.2f", price);
    }

    public boolean isScheduledRide() {
        return proposals.isPrescheduled();
    }

    public boolean isScheduleChanged() {
        return scheduleChanged;
    }
}
