package via.rider.activities;

import android.content.DialogInterface;

/**
 * Cancel on the pricing popup takes the negative path of the flow.
 */
class PricingCancelListener implements DialogInterface.OnClickListener {
    final MapActivity activity;
    final MapActivity.ActionCallback callback;

    PricingCancelListener(MapActivity activity, MapActivity.ActionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onNegative();
    }
}
