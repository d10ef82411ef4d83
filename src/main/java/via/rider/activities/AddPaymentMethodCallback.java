/*
 * Turns each validation result into the state of the payment screen's save button. A non-empty
 * string enables it and anything else disables it, and the button's accessibility description is
 * switched to match.
 */
package via.rider.activities;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import via.rider.listeners.ResultCallback;

import viavan.rider.R;

class AddPaymentMethodCallback implements ResultCallback<String> {

    final AddPaymentMethodActivity activity;

    AddPaymentMethodCallback(AddPaymentMethodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(@Nullable String input) {
        // TextUtils.isEmpty treats null and "" alike, so both take the disabled branch.
        if (!TextUtils.isEmpty(input)) {
            activity.paymentMethodsView.setSaveButtonEnabled(true);
            activity.paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_enabled);
        } else {
            // Disabling the button and choosing the not-valid description keep the visible state
            // and the spoken description in step.
            activity.paymentMethodsView.setSaveButtonEnabled(false);
            activity.paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_disabled_not_valid);
        }
    }
}
