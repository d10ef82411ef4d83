/*
 * Dialog button shown with a rider-account update message. A press applies the response's account
 * balance to the pass activity through the owning callback, and does nothing when the response has
 * no account.
 */
package via.rider.activities;

import android.content.DialogInterface;

import via.rider.frontend.response.RiderAccountUpdateResponse;

class ViaPassErrorClickListener implements DialogInterface.OnClickListener {
    final ViaPassResponseCallback callback;
    final RiderAccountUpdateResponse response;

    ViaPassErrorClickListener(
            ViaPassResponseCallback callback,
            RiderAccountUpdateResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (response.getRiderAccount() != null) {
            callback.activity.setBalanceResult(response.getRiderAccount().getAccountBalance());
        }
    }
}
