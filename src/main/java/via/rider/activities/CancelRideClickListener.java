package via.rider.activities;

import android.content.DialogInterface;

/**
 * Dialog button that goes through the ride error handler to the activity's failed-feedback
 * handling.
 */
class CancelRideClickListener implements DialogInterface.OnClickListener {
    final MapActivity.RideErrorHandler activityRef;

    CancelRideClickListener(MapActivity.RideErrorHandler activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activityRef.mapActivity.onRideFeedbackFailed();
    }
}
