/*
 * Handles the account update response after an auto-renew change. The response body is ignored,
 * and the activity reloads its profile instead.
 */
package via.rider.activities;

import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.RiderAccountUpdateResponse;
import via.rider.model.FailureInvestigation;

/** Auto-renew changed: the profile, which holds the setting, is fetched again. */
class AutoRenewSuccessCallback implements ResponseListener<RiderAccountUpdateResponse> {
    final BaseEditCardActivity activity;

    AutoRenewSuccessCallback(BaseEditCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(RiderAccountUpdateResponse response) {
        // The FailureInvestigation records this class and onResponse as where the reload began.
        activity.reloadProfile(new FailureInvestigation(getClass(), "onResponse"));
    }
}
