package via.rider.activities;

import android.content.DialogInterface;

/**
 * The ride no longer exists: its state is cleared and the booking sheet comes back.
 */
class NoSuchRideDialogListener implements DialogInterface.OnClickListener {
    final MapActivity activity;

    NoSuchRideDialogListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.resetRideState();
        activity.showRideSheetIfNotRiding();
    }
}
