package via.rider.activities;

import android.content.DialogInterface;

/**
 * No driver was found: the ride state is cleared and the booking sheet comes back.
 */
class NoAvailableDriverClickListener implements DialogInterface.OnClickListener {
    final MapActivity activity;

    NoAvailableDriverClickListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.resetRideState();
        activity.showRideSheetIfNotRiding();
    }
}
