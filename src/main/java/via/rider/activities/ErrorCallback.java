package via.rider.activities;

import via.rider.dialog.ActionDialog;

/**
 * Either answer to the accept-proposal error announcement resets the views and brings back the ride sheet.
 */
class ErrorCallback implements ActionDialog.DialogActionListener {
    final MapActivity activity;

    ErrorCallback(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.resetViewsState();
        activity.showRideSheetIfNotRiding();
    }

    @Override
    public void onCancel() {
        activity.resetViewsState();
        activity.showRideSheetIfNotRiding();
    }
}
