/*
 * Dialog button that closes the edit-card activity by calling finish, whichever button index was
 * pressed.
 */
package via.rider.activities;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final BaseEditCardActivity activityRef;

    FinishClickListener(BaseEditCardActivity activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activityRef.finish();
    }
}
