/*
 * Handles a rider-account response for the edit-card screen: it pushes the returned account into
 * the activity, hides the activity's progress layout, then shows the card-deactivated
 * notification, in that order.
 */
package via.rider.activities;

import android.view.View;

import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.RiderAccountResponse;

class AccountResponseCallback implements ResponseListener<RiderAccountResponse> {
    final BaseEditCardActivity activity;

    AccountResponseCallback(BaseEditCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(RiderAccountResponse response) {
        activity.onAccountChanged(response.getRiderAccount());
        activity.progressLayout.setVisibility(View.GONE);
        activity.displayCardDeactivatedNotification();
    }
}
