/*
 * Handles the ride dialog's buttons. Positive starts the exemption check with the given result
 * callback and marks the dialog visible. Negative reports false to the callback at once and marks
 * it not visible.
 */
package via.rider.activities;

import via.rider.dialog.ActionDialog;
import via.rider.listeners.ResultCallback;

class MapDialogListener implements ActionDialog.DialogActionListener {

    final MapActivity mapActivity;
    final ResultCallback callback;

    MapDialogListener(MapActivity mapActivity, ResultCallback callback) {
        this.mapActivity = mapActivity;
        this.callback = callback;
    }

    @Override
    public void onPositiveAction() {
        mapActivity.checkExemptionV2(callback);
        mapActivity.setRideDialogVisible(true);
    }

    @Override
    public void onNegativeAction() {
        callback.onResult(false);
        mapActivity.setRideDialogVisible(false);
    }
}
