package via.rider.activities;

import android.content.DialogInterface;

/**
 * "Yes" button of the auto refill prompt. It turns auto refill on on the edit card activity.
 */
class AutoRefillYesClickListener implements DialogInterface.OnClickListener {
    final BaseEditCardActivity activityRef;

    AutoRefillYesClickListener(BaseEditCardActivity activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseEditCardActivity.LOG.debug("enable auto refill - yes");
        activityRef.toggleAutoRefill(true);
    }
}
