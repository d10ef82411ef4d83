package via.rider.activities;

import android.content.DialogInterface;

/**
 * Error dialog button: asks for the ride state again with an extra heartbeat.
 */
class RetryListener implements DialogInterface.OnClickListener {
    final MapActivity activity;

    RetryListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sendExtraHeartbeat();
    }
}
