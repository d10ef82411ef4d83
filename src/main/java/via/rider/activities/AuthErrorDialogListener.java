package via.rider.activities;

import android.content.DialogInterface;

/** Closes the "signed out" notice shown over the welcome pager. */
class AuthErrorDialogListener implements DialogInterface.OnClickListener {

    final AbstractHomeActivity owner;

    AuthErrorDialogListener(AbstractHomeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
