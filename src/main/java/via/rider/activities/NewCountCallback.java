package via.rider.activities;

import via.rider.dialog.ActionDialog;
import via.rider.eventbus.event.PassengerCountEvent;
import via.rider.frontend.response.PassengerCountUpdateResponse;

/**
 * Both dialog buttons act the same way. On success they apply the server's new count, otherwise
 * the count from the event.
 */
class NewCountCallback implements ActionDialog.DialogActionListener {
    final PassengerCountEvent event;
    final MapActivity mapActivity;
    final PassengerCountUpdateResponse result;

    NewCountCallback(MapActivity mapActivity2, PassengerCountUpdateResponse passengerCountUpdateResponse, PassengerCountEvent passengerCountEvent) {
        this.mapActivity = mapActivity2;
        this.result = passengerCountUpdateResponse;
        this.event = passengerCountEvent;
    }

    @Override
    public void onPositiveAction() {
        // The count from the event is the fallback when the update did not succeed.
        if (this.result.isSuccess()) {
            this.mapActivity.getAcceptedProposalController().setPassengerCount(this.result.getNewCount());
        } else {
            this.mapActivity.getAcceptedProposalController().setPassengerCount(this.event.getCount());
        }
    }

    @Override
    public void onNegativeAction() {
        if (this.result.isSuccess()) {
            this.mapActivity.getAcceptedProposalController().setPassengerCount(this.result.getNewCount());
        } else {
            this.mapActivity.getAcceptedProposalController().setPassengerCount(this.event.getCount());
        }
    }
}
