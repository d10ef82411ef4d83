/*
 * Confirm handler for the pass balance message dialog. It dismisses the activity's current message
 * dialog if one is showing, then hands the account balance from the captured response to the
 * activity.
 */
package via.rider.activities;

import via.rider.dialog.MessageDialog;
import via.rider.frontend.response.AccountDetailsResponse;

class ViaPassBalanceCallback implements MessageDialog.OnConfirmListener {
    final ViaPassActivity viaPassActivity;
    final AccountDetailsResponse account;

    ViaPassBalanceCallback(ViaPassActivity viaPassActivity, AccountDetailsResponse account) {
        this.viaPassActivity = viaPassActivity;
        this.account = account;
    }

    @Override
    public void onConfirm() {
        if (viaPassActivity.newMessageDialog != null
                && viaPassActivity.newMessageDialog.isShowing()) {
            viaPassActivity.newMessageDialog.dismissDialog();
        }
        viaPassActivity.setBalanceResult(account.getAccount().getAccountBalance());
    }
}
