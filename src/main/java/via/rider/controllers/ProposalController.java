package via.rider.controllers;

import java.util.Locale;

import via.rider.frontend.entity.proposal.Proposal;

/**
 * The proposal the booking flow shows (the suggested one) and the one before it, with its price
 * (ride cost in cents, shown as units) and whether it is booked for a later time.
 */
public class ProposalController {
    private Proposal suggestedProposal;
    private Proposal previousProposal;
    private Double price;
    private boolean bookingInProgress;
    private boolean scheduledRide;
    private boolean scheduleChanged;

    public boolean isBookingInProgress() {
        return bookingInProgress;
    }

    public boolean hasSuggestedProposal() {
        return suggestedProposal != null;
    }

    public Proposal getSuggestedProposal() {
        return suggestedProposal;
    }

    /** The suggested proposal becomes the previous one, which restorePreviousProposal brings back. */
    public void clearSuggestedProposal() {
        if (suggestedProposal != null) {
            previousProposal = suggestedProposal;
        }
        suggestedProposal = null;
        price = null;
    }

    public void refreshSuggestedProposal() {
        Integer cost = suggestedProposal == null || suggestedProposal.getRideInfo() == null
                ? null : suggestedProposal.getRideInfo().getRideCost();
        price = cost == null ? null : cost / 100.0;
    }

    public void restorePreviousProposal() {
        if (previousProposal != null) {
            suggestedProposal = previousProposal;
            previousProposal = null;
            scheduleChanged = false;
            refreshSuggestedProposal();
        }
    }

    public Double getPrice() {
        return price;
    }

    public String getPriceText() {
        return price == null ? "" : String.format(Locale.getDefault(), "%.2f", price);
    }

    public boolean isScheduledRide() {
        return scheduledRide;
    }

    public boolean isScheduleChanged() {
        return scheduleChanged;
    }
}
