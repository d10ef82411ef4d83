/*
 * Dialog click handler built around a cancel-ride status error listener. Its onClick body is
 * empty, so a press runs no code of its own.
 */
package via.rider.activities;

import android.content.DialogInterface;

class GuideDialogClickListener implements DialogInterface.OnClickListener {
    final MapActivity.CancelRideStatusErrorListener guideRef;

    GuideDialogClickListener(MapActivity.CancelRideStatusErrorListener guideRef) {
        this.guideRef = guideRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
