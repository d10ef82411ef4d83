package via.rider.adapters;

import via.rider.frontend.entity.ride.ProposalEntry;

/** The list of ride proposals; its listener hears taps on a proposal and on its info button. */
public final class ProposalAdapter {

    public interface OnProposalClickListener {
        void onProposalClick(ProposalEntry proposal, int position);

        void onProposalInfoClick(ProposalEntry proposal, int position);
    }

    private ProposalAdapter() {
    }
}
