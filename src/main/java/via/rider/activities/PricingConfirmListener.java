/*
 * Bridges the pricing popup's confirm button to an ActionCallback. The dialog and button index are
 * ignored and only onConfirm runs, so the supplied callback decides how booking continues.
 */
package via.rider.activities;

import android.content.DialogInterface;

/**
 * Confirm on the pricing popup goes on with the booking.
 */
class PricingConfirmListener implements DialogInterface.OnClickListener {
    final MapActivity activity;
    final MapActivity.ActionCallback callback;

    PricingConfirmListener(MapActivity activity, MapActivity.ActionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onConfirm();
    }
}
