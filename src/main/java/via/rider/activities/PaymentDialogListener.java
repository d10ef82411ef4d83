/*
 * Hands a payment event's payload to the map activity's accepted proposal controller when the
 * action dialog is answered; confirm and cancel do the same, so the choice does not change what
 * happens.
 */
package via.rider.activities;

import via.rider.dialog.ActionDialog;
import via.rider.eventbus.event.PaymentEvent;

class PaymentDialogListener implements ActionDialog.DialogActionListener {
    final MapActivity activity;
    final PaymentEvent event;

    PaymentDialogListener(MapActivity activity, PaymentEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void onConfirm() {
        activity.getAcceptedProposalController().handleEvent(event.getPayload());
    }

    @Override
    public void onCancel() {
        activity.getAcceptedProposalController().handleEvent(event.getPayload());
    }
}
