package via.rider.activities;

import via.rider.dialog.ActionDialog;

/**
 * Either answer to the skip-billing announcement starts the booking flow again.
 */
class SkipBillingProposalClickListener implements ActionDialog.DialogActionListener {
    final MapActivity activity;

    SkipBillingProposalClickListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.resetBookingFlow();
    }

    @Override
    public void onCancel() {
        activity.resetBookingFlow();
    }
}
