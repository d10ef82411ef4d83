/*
 * Dialog button that closes the map activity's ride dialog. It checks first that a dialog is
 * showing, so a press when nothing is on screen does nothing.
 */
package via.rider.activities;

import android.content.DialogInterface;

class CancelRideDialogClickListener implements DialogInterface.OnClickListener {
    final MapActivity mapActivity;

    CancelRideDialogClickListener(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mapActivity.isDialogShowing()) {
            mapActivity.rideDialog.dismiss();
        }
    }
}
