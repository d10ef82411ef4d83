/*
 * Receives the account-check broadcast for SignUpActivity. When the intent carries the
 * valid-response extra, it marks the account check as valid on the activity and resumes sign-up
 * with the response read from that same extra; any other intent, or a null one, is ignored.
 */
package via.rider.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import via.rider.frontend.response.AccountCheckResponse;

class AccountCheckReceiver extends BroadcastReceiver {
    final SignUpActivity signUpActivity;

    AccountCheckReceiver(SignUpActivity signUpActivity) {
        this.signUpActivity = signUpActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE")) {
            signUpActivity.accountCheckValid = true;
            signUpActivity.proceedWithSignUp((AccountCheckResponse) intent.getSerializableExtra(
                    "via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE"));
        }
    }
}
