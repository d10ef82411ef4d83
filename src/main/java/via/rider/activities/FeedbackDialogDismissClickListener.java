/*
 * Dialog button that hides the map activity's feedback dialog. The null and isShowing checks make
 * a press harmless when that dialog was never created or is already hidden.
 */
package via.rider.activities;

import android.content.DialogInterface;

class FeedbackDialogDismissClickListener implements DialogInterface.OnClickListener {
    final MapActivity mapActivity;

    FeedbackDialogDismissClickListener(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mapActivity.feedbackDialog != null && mapActivity.feedbackDialog.isShowing()) {
            mapActivity.feedbackDialog.hideDialog();
        }
    }
}
