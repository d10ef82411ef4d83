/*
 * Handles a successful auto-refill update on the card screen by asking BaseEditCardActivity to
 * reload the profile. The response body is not read.
 */
package via.rider.activities;

import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.AutoRefillResponse;
import via.rider.model.FailureInvestigation;

/** Auto-refill changed: the profile, which holds the setting, is fetched again. */
class ProfileUpdateSuccessCallback implements ResponseListener<AutoRefillResponse> {
    final BaseEditCardActivity activity;

    ProfileUpdateSuccessCallback(BaseEditCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(AutoRefillResponse response) {
        // getClass() names this callback as the FailureInvestigation source.
        activity.reloadProfile(new FailureInvestigation(getClass(), "onResponse"));
    }
}
