package via.rider.activities;

import android.content.DialogInterface;

/** "No" to making the card just added the default: the old default stays. */
class SetNewDefaultNoClickListener implements DialogInterface.OnClickListener {
    final BaseEditCardActivity activity;

    SetNewDefaultNoClickListener(BaseEditCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
