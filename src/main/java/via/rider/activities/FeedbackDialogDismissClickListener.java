package via.rider.activities;

import android.content.DialogInterface;

/**
 * Dialog button that hides the feedback dialog. It does nothing when the dialog is missing or
 * already hidden.
 */
class FeedbackDialogDismissClickListener implements DialogInterface.OnClickListener {
    final MapActivity.ApiErrorListener listenerRef;

    FeedbackDialogDismissClickListener(MapActivity.ApiErrorListener listenerRef) {
        this.listenerRef = listenerRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listenerRef.mapActivity.feedbackDialog != null && listenerRef.mapActivity.feedbackDialog.isShowing()) {
            listenerRef.mapActivity.feedbackDialog.hideDialog();
        }
    }
}
