/*
 * Dialog button for accepting auto renew. It logs the choice and switches auto renew on through
 * the edit-card activity it holds, whichever button index was pressed.
 */
package via.rider.activities;

import android.content.DialogInterface;

class AutoRenewYesClickListener implements DialogInterface.OnClickListener {
    final BaseEditCardActivity activityRef;

    AutoRenewYesClickListener(BaseEditCardActivity activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseEditCardActivity.LOG.debug("enable auto renew - yes");
        activityRef.toggleAutoRenew(true);
    }
}
