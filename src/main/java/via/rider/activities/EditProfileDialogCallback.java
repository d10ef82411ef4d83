/*
 * Only the confirm outcome is overridden, and it calls refreshView on the held activity without
 * passing any dialog state.
 */
package via.rider.activities;

import via.rider.dialog.ConfirmDialog;

/**
 * Dialog callback that refreshes the EditProfileActivity.
 */
class EditProfileDialogCallback implements ConfirmDialog.ConfirmListener {
    final EditProfileActivity activity;

    EditProfileDialogCallback(EditProfileActivity activity){
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.refreshView();
    }
}
