/*
 * Listens for the answer to the new-ride estimate dialog. It keeps the map screen and the estimate
 * event, so that confirming can pass the event's passenger count to the accepted proposal
 * controller.
 */
package via.rider.activities;

import via.rider.dialog.ActionDialog;
import via.rider.eventbus.event.EstimateNewRideEvent;
import via.rider.frontend.response.ApiResponse;

/**
 * Confirming the passenger estimate applies the new passengers; cancelling keeps the old ones.
 */
class EstimateConfirmListener implements ActionDialog.DialogActionListener {
    final MapActivity activity;
    final EstimateNewRideEvent event;
    final ApiResponse estimateResponse;

    EstimateConfirmListener(MapActivity activity, EstimateNewRideEvent event, ApiResponse estimateResponse) {
        this.activity = activity;
        this.event = event;
        this.estimateResponse = estimateResponse;
    }

    @Override
    public void onConfirm() {
        // The passengers come from the event stored when the dialog was built.
        activity.getAcceptedProposalController().updatePassengers(event.getPassengers());
    }

    @Override
    public void onCancel() {
    }
}
