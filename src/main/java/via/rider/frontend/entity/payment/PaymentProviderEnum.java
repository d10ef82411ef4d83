package via.rider.frontend.entity.payment;

/**
 * The payment provider that handles a payment method.
 */
public enum PaymentProviderEnum {
    BRAINTREE, CREDIT_GUARD, OPAL_CONNECT, ADYEN
}
