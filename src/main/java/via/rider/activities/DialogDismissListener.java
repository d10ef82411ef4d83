/*
 * When a proposal dialog is dismissed, also closes the MapActivity's announcement dialog, but only
 * if it exists and is still showing.
 */
package via.rider.activities;

import via.rider.dialog.ProposalDialog;

class DialogDismissListener implements ProposalDialog.DismissListener {
    final MapActivity activity;

    DialogDismissListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        if (activity.announcementDialog != null &&
                activity.announcementDialog.isShowing()) {
            activity.announcementDialog.close();
        }
    }
}
