package via.rider.activities;

import via.rider.ViaRiderApplication;
import via.rider.dialog.ActionDialog;
import via.rider.eventbus.event.RefreshEmailVerificationEvent;

/**
 * The email verification dialog shown instead of proposals: confirming asks whether the email is
 * verified by now (the account is loaded again); closing lets the next one show.
 */
class ProposalDialogListener implements ActionDialog.DialogActionListener {
    final MapActivity activity;

    ProposalDialogListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        ViaRiderApplication.getInstance().getEventBus().post(new RefreshEmailVerificationEvent());
    }

    @Override
    public void onDismiss() {
        activity.errorDialog = null;
    }
}
