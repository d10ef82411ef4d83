/*
 * Handles a rider-account update response on the pass screen. Progress is hidden first, then
 * either a message dialog or the new balance is shown.
 */
package via.rider.activities;

import android.view.View;

import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.RiderAccountUpdateResponse;
import via.rider.util.AlertUtils;

class ViaPassResponseCallback implements ResponseListener<RiderAccountUpdateResponse> {
    final ViaPassActivity activity;

    ViaPassResponseCallback(ViaPassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(RiderAccountUpdateResponse response) {
        activity.progressLayout.setVisibility(View.GONE);
        // A message takes priority. In that case the balance is applied only when the rider
        // presses the dialog button, through ViaPassErrorClickListener. With no message, the
        // balance is applied immediately when an account is present.
        if (response.getMessage() != null) {
            AlertUtils.showMessage(
                    activity,
                    response.getMessage(),
                    new ViaPassErrorClickListener(this, response));
        } else {
            if (response.getRiderAccount() != null) {
                activity.setBalanceResult(response.getRiderAccount().getAccountBalance());
            }
        }
    }
}
