/*
 * Opal Connect implementation of PaymentProvider, kept as a lazily created singleton, whose one
 * real decision is whether an Opal Connect method can be added. Every flow that would produce a
 * payment string, nonce, 3-D Secure result or encrypted card fails through Single.error with
 * PaymentMethodNotSupportedException. No type needs a payment id or nonce, and the client token is
 * passed back wrapped without a network call.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.Single;

import via.rider.activities.ViaRiderActivity;
import via.rider.components.payment.creditcard.CreditCardData;
import via.rider.frontend.entity.card.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderEnum;
import via.rider.frontend.entity.payment.PaymentReturnInfo;
import via.rider.frontend.entity.payment.PaymentSetup;
import via.rider.util.AccountUtils;
import via.rider.util.Logger;

public class OpalConnectPaymentProvider
        implements PaymentProvider {
    //////////////// Singleton instance ////////////////
    private static OpalConnectPaymentProvider instance = null;

    //////////////// Members ////////////////
    private Logger log = Logger.create(OpalConnectPaymentProvider.class);

    //////////////// Public Static Methods ////////////////

    /**
     * Exposed getter for the singleton.
     *
     * @return the singleton instance.
     */
    public static OpalConnectPaymentProvider getInstance() {
        // The instance is created on the first call and returned on every later call.
        if (instance == null) {
            instance = new OpalConnectPaymentProvider();
        }
        return instance;
    }

    //////////////// Override Methods ////////////////

    @Override
    public Single<Boolean> canAddPaymentMethod(final ViaRiderActivity activity, final PaymentMethodType paymentMethodType,
                                                           Single<PaymentSetup> singleSetup) {
        log.debug("canAddPaymentMethod start");

        // Opal Connect is addable only while AccountUtils reports none added, so a second one is
        // refused; every other type, credit cards included, gives false. A null type throws
        // NullPointerException at the switch.
        switch (paymentMethodType) {

            case OPAL_CONNECT:
                log.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s",
                        paymentMethodType,
                        !AccountUtils.isPaymentMethodAdded(paymentMethodType)));
                return Single.just(!AccountUtils.isPaymentMethodAdded(paymentMethodType));

            case VOUCHER:
            case OPAL_PAY:
            case PAYPAL:
            case CASH:
            case GOOGLE_PAY:
            case CREDIT_CARD:
            default:
                log.debug(String.format("canAddPaymentMethod, type is %s, return false",
                        paymentMethodType));
                return Single.just(false);
        }
    }

    @Override
    public Single<PaymentReturnInfo> fetchClientToken(final ViaRiderActivity activity,
                                                                      final String token) {
        // The token is wrapped as it is in a PaymentReturnInfo whose other two fields are null;
        // activity is unused.
        return Single.just(new PaymentReturnInfo(token, null, null));

    }

    @Override
    public Single<String> getPaymentStringForPaymentMethod(final ViaRiderActivity activity,
                                                           final PaymentMethodType paymentMethodType,
                                                           final CreditCardData creditCardObject,
                                                      Single<PaymentSetup> singleSetup) {
        log.debug(String.format("getPaymentStringForPaymentMethod, payment method is %s, return an error",
                paymentMethodType));
        // The type, card data and setup are ignored, so every subscriber gets
        // PaymentMethodNotSupportedException and singleSetup is never subscribed.
        return Single.error(
                new PaymentMethodNotSupportedException());
    }

    /**
     * This answers with PaymentMethodNotSupportedException through Single.error rather than returning null
     * as the Braintree and Credit Guard providers do.
     */
    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(ViaRiderActivity activity, CreditCardData creditCardObject, Single<PaymentSetup> singleSetup) {
        log.warning(
                "getEncryptedCreditCard was called unexpectedly!!  not supported by Opal Connect!!");
        return Single.error(
                new PaymentMethodNotSupportedException());
    }

    @Override
    public Single<String> verifyWith3ds(final ViaRiderActivity activity, final String passedNonce, final ThreeDsEventTracker threeDS, Single<PaymentSetup> singleSetup) {
        log.warning("Opal connect should NOT ask for 3ds verification");
        // Unlike Credit Guard, which returns the nonce unchanged, this fails the Single, so a
        // caller asking Opal Connect for 3-D Secure gets an error.
        return Single.error(
                new PaymentMethodNotSupportedException());

    }

    @Override
    public Single<String> requestPaymentNonce(final ViaRiderActivity activity,
                                                              final PaymentNonceRequest paymentNonceRequest,
                                                              final PaymentMethodType paymentMethodType, Single<PaymentSetup> singleSetup) {
        log.warning(
                "requestPaymentNonce was called unexpectedly!!  not supported by Opal Connect!!");
        // This is a failed Single rather than null, so callers can chain on it and handle the
        // error downstream.
        return Single.error(
                new PaymentMethodNotSupportedException());
    }

    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType) {
        // NONE for every type, Opal Connect included.
        return PaymentIdType.NONE;
    }

    @Override
    public PaymentProviderEnum getProviderType() {
        return PaymentProviderEnum.OPAL_CONNECT;
    }

    @Override
    public boolean requiresNonce(@NonNull PaymentMethodType paymentMethodType) {
        // false for every type, which matches getPaymentIdType never asking for a nonce.
        return false;
    }
}
