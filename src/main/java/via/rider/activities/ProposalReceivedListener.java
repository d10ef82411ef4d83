package via.rider.activities;

import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.ProposalsResponse;

/**
 * Puts the proposals on the proposal sheet (which selects the first), lets the rider change the
 * passenger count again and hands them to the activity with the destination address they were
 * asked for.
 */
class ProposalReceivedListener implements ResponseListener<ProposalsResponse> {
    final MapActivity activity;

    ProposalReceivedListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ProposalsResponse response) {
        activity.hideProgressLayout();
        activity.rideController.setProposals(response.getProposals(), false);
        activity.passengersController.enableEditing();
        activity.handleProposalsResponse(response, activity.destinationAddress);
    }
}
