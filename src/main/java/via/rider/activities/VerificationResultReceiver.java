/*
 * Broadcast receiver that passes a web phone verification result to EnterVerificationCodeActivity.
 * It acts only when the intent carries both the verification response extra and the phone details
 * extra. It then sets resultReceived and hands both deserialized objects to
 * handleVerifyCodeResponse. A null intent, or one missing either extra, is ignored.
 */
package via.rider.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.frontend.response.WebViewResponse;

class VerificationResultReceiver extends BroadcastReceiver {
    final EnterVerificationCodeActivity activity;

    VerificationResultReceiver(EnterVerificationCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both keys must be present, and the casts require the serializable extras to be a
        // WebViewResponse and a PhoneDetails.
        if (intent != null)
            if (intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE")
                    && intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS")) {
                // The flag is set before the response is handled.
                activity.resultReceived = true;
                activity.handleVerifyCodeResponse(
                        (WebViewResponse)intent.getSerializableExtra(
                                "via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE"),
                        (PhoneDetails)intent.getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS"));
            }
    }
}
