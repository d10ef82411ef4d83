/*
 * Adapts a dialog button to MapActivity.ActionCallback. Any click, whatever its button index,
 * calls onConfirm, so the callback passed in decides what OK does.
 */
package via.rider.activities;

import android.content.DialogInterface;

/**
 * OK on the post-book popup goes on with the flow.
 */
class PopupOkClickListener implements DialogInterface.OnClickListener {
    final MapActivity activity;
    final MapActivity.ActionCallback callback;

    PopupOkClickListener(MapActivity activity, MapActivity.ActionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onConfirm();
    }
}
