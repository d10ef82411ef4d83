/*
 * Dialog button for declining auto renew. It logs the choice and switches auto renew off on the
 * edit-card activity it holds.
 */
package via.rider.activities;

import android.content.DialogInterface;

class AutoRenewNoClickListener implements DialogInterface.OnClickListener {
    final BaseEditCardActivity activityRef;

    AutoRenewNoClickListener(BaseEditCardActivity activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseEditCardActivity.LOG.debug("enable auto renew - no");
        activityRef.toggleAutoRenew(false);
    }
}
