package via.rider.activities;

import android.content.DialogInterface;

/** Offline when auto-renew was to change: the question comes back so the rider can answer again. */
class AutoRenewNoNetworkListener implements DialogInterface.OnClickListener {
    final BaseEditCardActivity activity;

    AutoRenewNoNetworkListener(BaseEditCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showDefaultPromptsIfNeeded();
    }
}
