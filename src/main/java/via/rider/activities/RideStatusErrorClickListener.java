package via.rider.activities;

import android.content.DialogInterface;

/**
 * The ride status was refused: the current status is fetched again with an extra heartbeat.
 */
class RideStatusErrorClickListener implements DialogInterface.OnClickListener {
    final MapActivity activity;

    RideStatusErrorClickListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sendExtraHeartbeat();
    }
}
