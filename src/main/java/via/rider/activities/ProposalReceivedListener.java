package via.rider.activities;

import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.ProposalsResponse;

/**
 * Hands the proposals to the activity with the destination address they were asked for.
 */
class ProposalReceivedListener implements ResponseListener<ProposalsResponse> {
    final MapActivity activity;

    ProposalReceivedListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ProposalsResponse response) {
        activity.handleProposalsResponse(response, activity.destinationAddress);
    }
}
