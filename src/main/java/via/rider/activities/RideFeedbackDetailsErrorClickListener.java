package via.rider.activities;

import android.content.DialogInterface;

/**
 * The feedback details could not be loaded: the activity handles it as a failed feedback result.
 */
class RideFeedbackDetailsErrorClickListener implements DialogInterface.OnClickListener {
    final MapActivity activity;

    RideFeedbackDetailsErrorClickListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onRideFeedbackResultFailed();
    }
}
