/*
 * Returns the PaymentProvider singleton for a provider enum. A null enum and any unlisted value
 * fall back to Braintree, so callers always get a handler.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.payment.PaymentProviderEnum;

public class PaymentHandlerFactory {

    @NonNull
    public static PaymentProvider getPaymentHandler(PaymentProviderEnum PaymentProviderEnum) {
        // Checked first because switching on a null enum would throw NullPointerException.
        if (PaymentProviderEnum == null) {
            return BraintreePaymentProvider.getInstance();
        }

        switch(PaymentProviderEnum) {
            case OPAL_CONNECT:
                return OpalConnectPaymentProvider.getInstance();
            case BRAINTREE:
                return BraintreePaymentProvider.getInstance();
            case ADYEN:
                return AdyenPaymentHandler.getInstance();
            case CREDIT_GUARD:
                return CreditGuardPaymentProvider.getInstance();
            default:
                return BraintreePaymentProvider.getInstance();
        }
    }
}
