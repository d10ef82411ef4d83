package via.rider.activities;

import android.content.DialogInterface;

/**
 * Dialog button that dismisses the ride dialog, but only when the activity reports a dialog
 * showing.
 */
class CancelRideDialogClickListener implements DialogInterface.OnClickListener {
    final MapActivity.RideErrorHandler activityRef;

    CancelRideDialogClickListener(MapActivity.RideErrorHandler activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activityRef.mapActivity.isDialogShowing()) {
            activityRef.mapActivity.rideDialog.dismiss();
        }
    }
}
