package via.rider.activities;

import android.content.DialogInterface;

/**
 * Closes the feedback text and returns to the booking sheet.
 */
class FeedbackTextDialogListener implements DialogInterface.OnClickListener {
    final MapActivity activity;

    FeedbackTextDialogListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.showRideSheetIfNotRiding();
    }
}
