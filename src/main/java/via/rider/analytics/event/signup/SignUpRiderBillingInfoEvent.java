/*
 * Records the sign-up billing info screen: whether the promo code field shows, the billing type,
 * and the names of the payment methods shown.
 */
package via.rider.analytics.event.signup;

import android.text.TextUtils;

import com.mparticle.MParticle;

import java.util.List;

import via.rider.analytics.BaseEvent;
import via.rider.analytics.helper.EventHelper;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethod;

public class SignUpRiderBillingInfoEvent extends BaseEvent {

    public SignUpRiderBillingInfoEvent(boolean isPromoCodeShown, BillingType billingType, List<PaymentMethod> givenPaymentMethods) {
        // Sends the literal strings yes or no, not the FlagFormatter form.
        getAttributes().put("is_promocode_shown", isPromoCodeShown ? "yes" : "no");
        // Sends the enum ordinal, so reordering the BillingType constants changes the reported
        // value; the first constant sends "0".
        getAttributes().put("billing_type", String.valueOf(billingType.ordinal()));
        // Names from EventHelper are joined with a comma and a space, so methods named A and B
        // give "A, B".
        getAttributes().put("shown_payment_methods", TextUtils.join(", ", EventHelper.getPaymentMethodNames(givenPaymentMethods)));
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getEventName() {
        return "sign_up_rider_billing_info";
    }
}
