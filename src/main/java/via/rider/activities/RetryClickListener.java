/*
 * Connectivity is checked on every click rather than once at construction, so the same listener
 * keeps working as the network comes and goes. The BaseActivity passed in must also be an
 * Activity, because the no-network dialog call casts it.
 */
package via.rider.activities;

import android.app.Activity;
import android.view.View;

import via.rider.util.DialogUtils;
import via.rider.util.NetworkUtils;

/**
 * Shows the no-network dialog when offline, otherwise asks the activity to retry.
 */
class RetryClickListener implements View.OnClickListener {

    final BaseActivity activity;

    RetryClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!NetworkUtils.isNetworkConnected(activity)) {

            DialogUtils.showNoNetworkDialog((Activity) activity);
            return;
        }

        activity.retry();
    }
}
