/*
 * Singleton PaymentProvider for Adyen that handles cards by client-side encryption and PayPal
 * through a redirect screen. Card data becomes an encrypted-field object only after the
 * PaymentSetup Single emits, since the public key comes from that setup. PayPal's payment string
 * comes from the setup's payment action, passed to AdyenRedirectFragment. The nonce and 3DS
 * methods do no work of their own: they return a fixed value or pass their input straight back.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import com.adyen.checkout.cse.Card;
import com.adyen.checkout.cse.internal.CardEncryptorImpl;

import io.reactivex.Single;

import via.rider.card.model.CardExpiry;
import via.rider.activities.ViaRiderActivity;
import via.rider.components.payment.creditcard.CreditCardData;
import via.rider.fragments.AdyenRedirectFragment;
import via.rider.frontend.entity.card.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderEnum;
import via.rider.frontend.entity.payment.PaymentReturnInfo;
import via.rider.frontend.entity.payment.PaymentSetup;
import via.rider.util.AccountUtils;
import via.rider.util.Logger;
import via.rider.util.ReactiveLogger;
import via.rider.util.SafeCall;

public class AdyenPaymentHandler implements PaymentProvider {
    private static final Logger logger = Logger.getLogger(AdyenPaymentHandler.class);

    /**
     * Created lazily by getInstance on first call and reused afterwards; PaymentHandlerFactory
     * hands out this shared instance for ADYEN.
     */
    private static AdyenPaymentHandler instance;

    public static AdyenPaymentHandler getInstance() {
        if (instance == null) {
            instance = new AdyenPaymentHandler();
        }
        return instance;
    }

    /**
     * PAYPAL and CREDIT_CARD can always be added. VOUCHER, OPAL_PAY and CASH are allowed only
     * while the account has no method of that type, so each is limited to one. Any other type
     * yields false.
     */
    @Override
    public Single<Boolean> canAddPaymentMethod(
            ViaRiderActivity activity,
            PaymentMethodType paymentMethodType,
            Single<PaymentSetup> paymentSetup) {
        logger.debug("canAddPaymentMethod start");

        // A null paymentMethodType throws NullPointerException here, because a Java switch on an
        // enum dereferences the value.
        switch(paymentMethodType) {
            case PAYPAL: {
                logger.debug(String.format("canAddPaymentMethod payment type is %s, so returning true", paymentMethodType));
                return Single.just(true);
            }
            case VOUCHER:
            case OPAL_PAY:
            case CASH: {
                logger.debug(String.format(
                        "canAddPaymentMethod, type is %1$s, return %2$s",
                        paymentMethodType, !AccountUtils.hasPaymentMethodOfType(paymentMethodType)));
                return Single.just(!AccountUtils.hasPaymentMethodOfType(paymentMethodType));
            }
            case CREDIT_CARD: {
                logger.debug(String.format("canAddPaymentMethod payment type is %s, so returning true", paymentMethodType));
                return Single.just(true);
            }
            default: {
                logger.debug(String.format("canAddPaymentMethod - default - payment type is %s, so returning false", paymentMethodType));
                return Single.just(false);
            }
        }
    }

    /**
     * Makes no request: it emits the given token at once, paired with a null second value and a
     * fixed URI scheme string.
     */
    @Override
    public Single<PaymentReturnInfo> fetchClientToken(ViaRiderActivity activity, String clientToken) {
        return Single.just(new PaymentReturnInfo(
                clientToken,
                null,
                "exampleapp.rider.adyen://"));
    }

    /**
     * Only PAYPAL is resolved, through the setup's payment action. Every other type, CREDIT_CARD
     * included, fails with PaymentMethodNotSupportedException; card data goes through
     * getEncryptedCreditCard instead.
     */
    @Override
    public Single<String> getPaymentStringForPaymentMethod(
            ViaRiderActivity activity,
            PaymentMethodType paymentMethodType,
            CreditCardData creditCardData,
            Single<PaymentSetup> paymentSetup) {

        if (PaymentMethodType.PAYPAL.equals(paymentMethodType)) {
            return getPaymentStringFromSetup(
                    activity,
                    paymentSetup);
        }

        logger.debug("getPaymentStringForPaymentMethod, adyen does not support PM as string any more, throwing exception");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    private Single<String> getPaymentStringFromSetup(
            ViaRiderActivity activity,
            Single<PaymentSetup> paymentSetup) {
        // Waits for the setup, then starts AdyenRedirectFragment with the action as a string, and
        // the fragment's Single becomes the payment string.
        return paymentSetup.flatMap(paymentSetupValue -> {
            String paymentAction = SafeCall.get(() -> paymentSetupValue.getPaymentAction().toString());

            // TextUtils.isEmpty treats null as empty, so a setup without an action ends in
            // PaymentMethodNotSupportedException instead of opening the redirect.
            if (!android.text.TextUtils.isEmpty(paymentAction)) {
                return AdyenRedirectFragment.startForResult(activity, paymentAction);
            }
            return Single.error(new PaymentMethodNotSupportedException());
        });
    }

    /**
     * CREDIT_CARD maps to CREDIT_CARD and PAYPAL to NONCE; every other type maps to NONE.
     */
    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType) {
        switch (paymentMethodType) {
            case CREDIT_CARD: {
                logger.debug("getPaymentIdType paymentMethodType is CREDIT_CARD");
                return PaymentIdType.CREDIT_CARD;
            }
            case PAYPAL: {
                logger.debug("getPaymentIdType paymentMethodType is PAYPAL");
                return PaymentIdType.NONCE;
            }
            default: {
                logger.debug("getPaymentIdType paymentMethodType is = " + paymentMethodType);
                return PaymentIdType.NONE;
            }
        }
    }

    /**
     * Emits paymentNonce unchanged and at once, so no 3DS challenge runs for this provider.
     */
    @Override
    public Single<String> verifyWith3ds(
            ViaRiderActivity activity,
            String paymentNonce,
            ThreeDsEventTracker eventTracker,
            Single<PaymentSetup> paymentSetup) {
        return Single.just(paymentNonce);
    }

    @Override
    public Single<String> requestPaymentNonce(
            ViaRiderActivity activity,
            PaymentNonceRequest paymentNonceRequest,
            PaymentMethodType paymentMethodType,
            Single<PaymentSetup> paymentSetup) {
        logger.error("requestPaymentNonce was called unexpectedly!!  not supported by Adyen!!");
        return null;
    }

    /**
     * Encrypts number, expiry and security code under the given public key; the result exposes
     * each field as its own encrypted string.
     */
    private com.adyen.checkout.cse.EncryptedCard encryptCard(String publicKey, CreditCardData creditCardData) {
        return new CardEncryptorImpl().encryptFields(toAdyenCard(creditCardData), publicKey);
    }

    private Card toAdyenCard(CreditCardData creditCardData) {
        logger.debug("convertViaCreditCardToAdyenCard, expiry date is " + creditCardData.getExpiry());
        // A non-numeric month or year throws NumberFormatException, which inside the map in
        // getEncryptedCreditCard becomes that Single's error.
        ExpiryDate expiryDate = new ExpiryDate(creditCardData.getExpiry());
        return new Card.Builder()
                .setNumber(creditCardData.getCardNumber().getValue())
                .setExpiryDate(expiryDate.month, expiryDate.year)
                .setSecurityCode(creditCardData.getSecurityCode().toString())
                .build();
    }

    @Override
    public PaymentProviderEnum getProviderType() {
        return PaymentProviderEnum.ADYEN;
    }

    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(
            ViaRiderActivity activity,
            CreditCardData creditCardData,
            Single<PaymentSetup> paymentSetup) {
        // Nothing is encrypted until the setup emits; a setup error skips both maps and reaches
        // the loggers as the error.
        return paymentSetup
                .map(paymentSetupValue -> encryptCard(
                        paymentSetupValue.getClientEncryptionKey(),
                        creditCardData))
                .doOnEvent((card, e) -> ReactiveLogger.logResult(logger, "getEncryptedCreditCard::getEncryptedCard", "encryptedCard", card, e))
                .map(this::toEncryptedCardDetails)
                .doOnEvent((details, e) -> ReactiveLogger.logResult(logger, "getEncryptedCreditCard::convertAdyenEncryptedCardToVia", "encryptedCardDetails", details, e));
    }

    private EncryptedCardDetails toEncryptedCardDetails(com.adyen.checkout.cse.EncryptedCard card) {
        return new EncryptedCardDetails(
                card.getEncryptedNumber(),
                card.getEncryptedSecurityCode(),
                card.getEncryptedExpiryMonth(),
                card.getEncryptedExpiryYear());
    }

    /**
     * Returns false for every type, so callers are never asked to obtain a nonce from this
     * provider.
     */
    @Override
    public boolean requiresNonce(@NonNull PaymentMethodType paymentMethodType) {
        return false;
    }

    // Expiry month and two-digit year parsed into the numbers Adyen expects
    private class ExpiryDate {
        int month;
        int year;

        ExpiryDate(CardExpiry expiry) {
            month = Integer.parseInt(expiry.getMonth());
            // The year is offset by 2000, so an expiry of "07" and "26" becomes month 7 and year
            // 2026.
            year = Integer.parseInt(expiry.getYear()) + 2000;
        }
    }
}
