package via.rider.activities;

import android.content.DialogInterface;

/** Offline when auto-refill was to change: the question comes back so the rider can answer again. */
class NoNetworkListener implements DialogInterface.OnClickListener {
    final BaseEditCardActivity activity;

    NoNetworkListener(BaseEditCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showDefaultPromptsIfNeeded();
    }
}
