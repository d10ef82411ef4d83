package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;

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
        // The wrapped listener is optional and runs first. The support center opens for any
        // button, tagged "inactive_account_error".
        if (listener != null) {
            listener.onClick(dialog, which);
        }
        // By class name until the support center is in the build; same intent as
        // SupportCenterActivity.createIntentForOrigin(owner, "inactive_account_error").
        owner.startActivity(new Intent().setClassName(owner, "via.rider.activities.SupportCenterActivity")
                .putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", "support_center")
                .putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", "inactive_account_error"));
    }
}
