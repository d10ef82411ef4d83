/*
 * Dialog button for declining auto refill. It logs the choice and turns auto refill off on the
 * edit-card activity it was built with, whichever button index was pressed.
 */
package via.rider.activities;

import android.content.DialogInterface;

class AutoRefillNoClickListener implements DialogInterface.OnClickListener {
    final BaseEditCardActivity activityRef;

    AutoRefillNoClickListener(BaseEditCardActivity activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseEditCardActivity.LOG.debug("enable auto refill - no");
        activityRef.toggleAutoRefill(false);
    }
}
