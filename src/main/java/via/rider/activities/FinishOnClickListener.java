/*
 * Dialog click listener that finishes the given BaseEditCardActivity for any button, ignoring the
 * dialog and the button index.
 */
package via.rider.activities;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final BaseEditCardActivity activity;

    FinishOnClickListener(BaseEditCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        activity.finish();
    }
}
