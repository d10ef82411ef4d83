/*
 * Records a successful sign-up billing step with the chosen payment method's display name and
 * server type name.
 */
package via.rider.analytics.event.signup;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;
import via.rider.frontend.entity.payment.PaymentMethod;

public class SignUpBillingInfoSuccessEvent extends BaseEvent {

    /**
     * Puts both keys with null values, which HashMap allows, so the keys are present even when no
     * method exists.
     */
    public SignUpBillingInfoSuccessEvent() {
        getAttributes().put("display_name", null);
        getAttributes().put("pm_type", null);
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }

    /**
     * A null method adds no keys at all, unlike the no-argument constructor, which adds both keys
     * with null values.
     */
    public SignUpBillingInfoSuccessEvent(@Nullable PaymentMethod selectedMethod) {
        if (selectedMethod != null) {
            getAttributes().put("display_name", selectedMethod.getName());
            getAttributes().put("pm_type", selectedMethod.getPaymentMethodType().getServerName());
        }
    }

    @Override
    public String getEventName() {
        return "signup_billing_info_successful";
    }
}
