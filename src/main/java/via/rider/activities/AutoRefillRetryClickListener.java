package via.rider.activities;

import android.content.DialogInterface;

/** Retry after a failed auto-refill change: the question comes back so the rider can answer again. */
class AutoRefillRetryClickListener implements DialogInterface.OnClickListener {
    final BaseEditCardActivity activity;

    AutoRefillRetryClickListener(BaseEditCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showDefaultPromptsIfNeeded();
    }
}
