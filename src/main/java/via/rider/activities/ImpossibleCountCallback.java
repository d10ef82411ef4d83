/*
 * Dialog callback for a passenger count that cannot be changed. Confirming and cancelling do the
 * same thing: each sets the accepted proposal controller's count to the one carried by the event,
 * so the count ends the same whichever button is used.
 */
package via.rider.activities;

import via.rider.dialog.ActionDialog;
import via.rider.eventbus.event.PassengersCountEvent;
import via.rider.frontend.response.ApiResponse;

/**
 * The passenger change is not possible: either button puts back the count from before the change.
 */
class ImpossibleCountCallback implements ActionDialog.DialogActionListener {
    final MapActivity activity;
    final PassengersCountEvent event;
    final ApiResponse response;

    ImpossibleCountCallback(MapActivity activity, PassengersCountEvent event, ApiResponse response) {
        this.activity = activity;
        this.event = event;
        this.response = response;
    }

    @Override
    public void onConfirm() {
        activity.getAcceptedProposalController().setPassengerCount(event.getCount());
    }

    @Override
    public void onCancel() {
        activity.getAcceptedProposalController().setPassengerCount(event.getCount());
    }
}
