package via.rider.activities;

import via.rider.dialog.ActionDialog;
import via.rider.eventbus.event.PassengerCountEvent;
import via.rider.frontend.request.PassengerCountAnswerRequest;
import via.rider.frontend.response.PassengerCountUpdateResponse;

/**
 * The rider's answer to the new count's price, sent to the server: confirming applies the server's
 * new count on success (otherwise the count from the event); dismissing keeps the count from the event.
 */
class NewCountCallback implements ActionDialog.DialogActionListener {
    final PassengerCountEvent event;
    final MapActivity mapActivity;
    final PassengerCountUpdateResponse result;

    NewCountCallback(MapActivity mapActivity, PassengerCountUpdateResponse passengerCountUpdateResponse, PassengerCountEvent passengerCountEvent) {
        this.mapActivity = mapActivity;
        this.result = passengerCountUpdateResponse;
        this.event = passengerCountEvent;
    }

    @Override
    public void onPositiveAction() {
        answer(true);
        // The count from the event is the fallback when the update did not succeed.
        if (this.result.isSuccess()) {
            this.mapActivity.getAcceptedProposalController().setPassengerCount(this.result.getNewCount());
        } else {
            this.mapActivity.getAcceptedProposalController().setPassengerCount(this.event.getCount());
        }
    }

    @Override
    public void onNegativeAction() {
        answer(false);
        this.mapActivity.getAcceptedProposalController().setPassengerCount(this.event.getCount());
    }

    private void answer(boolean confirmed) {
        new PassengerCountAnswerRequest(confirmed, mapActivity.getWhoAmI(), mapActivity.getCityId(), mapActivity.getClientDetails(), null,
                error -> mapActivity.showApiErrorDialog(error, null)).send();
    }
}
