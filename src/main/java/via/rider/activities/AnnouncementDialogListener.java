package via.rider.activities;

import via.rider.dialog.ActionDialog;

/** The map screen's announcement dialog: once it closes, a later announcement may show. */
class AnnouncementDialogListener implements ActionDialog.DialogActionListener {
    final MapActivity activity;

    AnnouncementDialogListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.announcementDialog = null;
    }
}
