/*
 * Reports the outcome of adding a payment card as a UserPreference event. Core attributes are
 * written in every case. Method details become "skip" or are left out when hideDetails is set.
 * PayPal fields appear only for PayPal methods, and the error, BIN and voucher fields appear only
 * when non-empty.
 */
package via.rider.events.payment;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.List;

import via.rider.analytics.BaseEvent;
import via.rider.analytics.helper.EventHelper;
import via.rider.analytics.screen.ScreenName;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.payment.PaymentMethodType;

public class AddPaymentCardEvent extends BaseEvent {

    public AddPaymentCardEvent(boolean hideDetails,
                               boolean isCommuterBenefitsCard,
                               String status,
                               String payPalResult,
                               String payPalFailureSource,
                               String errorStr,
                               String binNumber,
                               String voucherCode,
                               String origin,
                               @Nullable List<PaymentMethod> toAppend,
                               @Nullable PaymentMethod newMethod,
                               boolean isCameraUsed,
                               ScreenName accessFromScreen) {
        getAttributes().put("origin", origin);
        // With hideDetails, display_name and pm_type both become "skip" and InputMethod is left
        // out; otherwise a null newMethod stores null for the first two.
        if (hideDetails) {
            getAttributes().put("display_name", "skip");
        } else {
            getAttributes().put("display_name", newMethod != null ? newMethod.getName() : null);
        }
        if (hideDetails) {
            getAttributes().put("pm_type", "skip");
        } else {
            getAttributes().put("pm_type", newMethod != null ? newMethod.getPaymentMethodType().getServerName() : null);
        }
        getAttributes().put("profile_type", EventHelper.getProfileType());
        getAttributes().put("shown_payment_methods", TextUtils.join(", ", EventHelper.formatPaymentMethods(toAppend)));
        if (!hideDetails) {
            getAttributes().put("InputMethod", isCameraUsed ? "scanCard" : "type");
        }
        // accessFromScreen is dereferenced unconditionally and must be non-null.
        getAttributes().put("access_from_screen", accessFromScreen.getValue());
        // cardtype is always written, as Commuter Benefits or Non Commuter Benefits.
        getAttributes().put("cardtype", isCommuterBenefitsCard ? "Commuter Benefits" : "Non Commuter Benefits");
        getAttributes().put("status", status);
        // pp_result is stored even if payPalResult is null, while failure_source is left out when
        // empty, e.g. a PayPal method with failure source "" gets pp_result but no failure_source.
        if (newMethod != null && PaymentMethodType.PAYPAL.equals(newMethod.getPaymentMethodType())) {
            getAttributes().put("pp_result", payPalResult);
            if (!TextUtils.isEmpty(payPalFailureSource)) {
                getAttributes().put("failure_source", payPalFailureSource);
            }
        }
        // TextUtils.isEmpty treats null and "" alike, so either leaves these optional keys out.
        if (!TextUtils.isEmpty(errorStr)) {
            getAttributes().put("error_str", errorStr);
        }
        if (!TextUtils.isEmpty(binNumber)) {
            getAttributes().put("binnumber", binNumber);
        }
        if (!TextUtils.isEmpty(voucherCode)) {
            getAttributes().put("voucher_code", voucherCode);
        }
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.UserPreference.toString();
    }

    @Override
    public String getEventName() {
        return "addPaymentCard";
    }

}
