package via.rider.activities;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodDetails;

/**
 * Attributes of the remove-card tap: the method, its type and the profile types that use it as their
 * default ("N/A" when none does).
 */
class RemoveCardClickParams extends HashMap<String, String> {

    RemoveCardClickParams(BaseEditCardActivity activity, PaymentMethodDetails paymentDetails, List<String> personaTypes) {
        put("payment_method_id", String.valueOf(paymentDetails.getId()));
        put("payment_method", String.valueOf(paymentDetails.getPaymentMethod()));
        put("origin", activity.accessFromScreen.getValue());
        put("default_for", personaTypes.isEmpty() ? "N/A" : TextUtils.join(",", personaTypes));
    }
}
