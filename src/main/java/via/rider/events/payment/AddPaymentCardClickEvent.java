/*
 * Reports a click to add a payment card as a Transaction event, recording the origin, the new
 * method's name and type, the profile type, the payment methods shown, the input method and the
 * screen it was reached from.
 */
package via.rider.events.payment;

import android.text.TextUtils;

import com.mparticle.MParticle;

import java.util.List;

import via.rider.analytics.BaseEvent;
import via.rider.analytics.helper.EventHelper;
import via.rider.analytics.screen.ScreenName;
import via.rider.frontend.entity.payment.PaymentMethod;

public class AddPaymentCardClickEvent extends BaseEvent {
    public AddPaymentCardClickEvent(String origin,
                                    List<PaymentMethod> toAppend,
                                    PaymentMethod newMethod,
                                    boolean isCameraUsed,
                                    ScreenName accessFromScreen) {
        getAttributes().put("origin", origin);
        // newMethod and accessFromScreen are dereferenced without checks, so both must be
        // non-null.
        getAttributes().put("display_name", newMethod.getName());
        getAttributes().put("profile_type", EventHelper.getProfileType());
        // The formatted methods are joined with a comma and a space, e.g. two entries a and b give
        // "a, b".
        getAttributes().put("shown_payment_methods", TextUtils.join(", ", EventHelper.formatPaymentMethods(toAppend)));
        getAttributes().put("InputMethod", isCameraUsed ? "scanCard" : "type");
        getAttributes().put("pm_type", newMethod.getPaymentMethodType().getServerName());
        getAttributes().put("access_from_screen", accessFromScreen.getValue());
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Transaction.toString();
    }

    @Override
    public String getEventName() {
        return "addPaymentCard_click";
    }
    
}
