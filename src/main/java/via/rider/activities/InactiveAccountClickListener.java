/*
 * Wraps an optional dialog click listener so that every click also opens the support center. The
 * wrapped listener runs first when present, then SupportCenterActivity starts with origin
 * "inactive_account_error", whichever button was pressed.
 */
package via.rider.activities;

import android.content.DialogInterface;

class InactiveAccountClickListener implements DialogInterface.OnClickListener {

    final ViaRiderActivity owner;
    final DialogInterface.OnClickListener listener;

    InactiveAccountClickListener(
            ViaRiderActivity owner,
            DialogInterface.OnClickListener listener
    ){
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onClick(dialog, which);
        }
        owner.startActivity(SupportCenterActivity.createIntentForOrigin(
                owner, "inactive_account_error"));
    }
}
