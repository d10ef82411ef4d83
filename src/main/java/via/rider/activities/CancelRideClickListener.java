/*
 * Sends every press to the map activity's failed ride-feedback handler, whatever the button index.
 * It keeps no state of its own beyond that activity reference.
 */
package via.rider.activities;

import android.content.DialogInterface;

/**
 * Dialog button that passes to the activity's failed-feedback
 * handling.
 */
class CancelRideClickListener implements DialogInterface.OnClickListener {
    final MapActivity mapActivity;

    CancelRideClickListener(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mapActivity.onRideFeedbackResultFailed();
    }
}
