/*
 * Credit Guard implementation of PaymentProvider, kept as a lazily created singleton, whose one
 * working payment path is credit cards. getPaymentStringForPaymentMethod waits for the
 * PaymentSetup, builds a doDeal XML request from the card and the setup's terminal number,
 * currency and locale, and posts it with the setup's API URL and payment session.
 * CreditGuardResponseCallback then resolves the Single with the response body or an error. Cards
 * are identified by visible data rather than a nonce, 3-D Secure passes the nonce straight back,
 * and the nonce and encrypted-card entry points return null.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import java.io.IOException;

import via.rider.activities.ViaRiderActivity;
import via.rider.components.payment.creditcard.CreditCardData;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.card.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderEnum;
import via.rider.frontend.entity.payment.PaymentReturnInfo;
import via.rider.frontend.entity.payment.PaymentSetup;
import via.rider.util.AccountUtils;
import via.rider.util.Logger;
import via.rider.util.XmlBuilder;

/**
 * The {@link CreditGuardPaymentProvider} is the implementation of the {@link PaymentProvider} interface for Credit-Guard.
 * <p>
 * It describes the Credit-Guard payment providers specific logic and flow, exposed as generic methods defined by the interface.
 */
public class CreditGuardPaymentProvider
    implements PaymentProvider {
    //////////////// Singleton instance ////////////////
    private static CreditGuardPaymentProvider instance = null;

    private static final Logger log = Logger.create(CreditGuardPaymentProvider.class);

    public static CreditGuardPaymentProvider getInstance() {
        // The instance is created on the first call and returned on every later call.
        if (instance == null) {
            instance = new CreditGuardPaymentProvider();
        }

        return instance;
    }


    ////////////// Override Methods ///////////////
    @Override
    public Single<String> requestPaymentNonce(final ViaRiderActivity activity,
                                                              final PaymentNonceRequest paymentNonceRequest,
                                                              final PaymentMethodType paymentMethodType, Single<PaymentSetup> singleSetup) {
        // Returns null rather than a Single, so callers must check the result before chaining on it.
        log.warning("requestPaymentNonce was called unexpectedly!!  not supported by Credit Guard!!");
        return null;
    }

    /**
     * @param activity - the ViaRiderActivity context
     * @param paymentMethodType - The required payment method type to check if can be added.
     */
    @Override
    public Single<Boolean> canAddPaymentMethod(final ViaRiderActivity activity, final PaymentMethodType paymentMethodType,
                                                           Single<PaymentSetup> singleSetup) {
        log.debug("canAddPaymentMethod start");

        // Credit cards are always addable. Voucher, Opal Pay and cash are addable only while
        // AccountUtils reports none added. PayPal, Google Pay, Opal Connect and any other type
        // give false. A null type throws NullPointerException at the switch.
        switch (paymentMethodType) {
            case CREDIT_CARD:
                log.debug(String.format("canAddPaymentMethod payment type is %s, so returning true", paymentMethodType));
                return Single.just(true);

            case VOUCHER:
            case OPAL_PAY:
            case CASH:
                log.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s",
                        paymentMethodType,
                        !AccountUtils.isPaymentMethodAdded(paymentMethodType)));
                return Single.just(!AccountUtils.isPaymentMethodAdded(paymentMethodType));
            case PAYPAL:
            case GOOGLE_PAY:
            case OPAL_CONNECT:
            default:
                log.debug(String.format("canAddPaymentMethod - default - payment type is %s, so returning false",
                        paymentMethodType));
                return Single.just(false);
        }
    }


    @Override
    public Single<PaymentReturnInfo> fetchClientToken(final ViaRiderActivity activity,
                                                                      final String token) {
        // No network call is made: the token is wrapped as it is in a PaymentReturnInfo whose
        // other two fields are null.
        return Single.just(new PaymentReturnInfo(token, null, null));

    }

    @Override
    public Single<String> getPaymentStringForPaymentMethod(final ViaRiderActivity activity,
                                                           final PaymentMethodType paymentMethodType,
                                                           final CreditCardData creditCardObject,
                                                      Single<PaymentSetup> singleSetup) {

        // paymentMethodType is not checked: every call runs the Credit Guard card request, using
        // the setup's API URL, payment session, terminal number, currency name and provider
        // locale.
        return singleSetup
                .flatMap(
                        setup ->
                                requestCreditGuardNonce(
                                        setup.getApiUrl(), setup.getPaymentSession(),
                                        setup.getTerminalNumber(),

                                        setup
                                                .getCurrencyName(),
                                        setup.getProviderLocale(),
                                        creditCardObject));
    }

    private Single<String> requestCreditGuardNonce(
            final String apiUrl, final String paymentSession, final String terminalNumber,
            final String currency, final String lang, final CreditCardData creditCardData) {

        return Single.create(
                (SingleOnSubscribe<String>) emitter -> {
                    // The XML is built on each subscription. An IOException from
                    // buildCreditGuardRequest, or a null card field, escapes the lambda and
                    // Single.create turns it into the error signal.
                    String requestString = buildCreditGuardRequest(creditCardData, terminalNumber, currency, lang);

                // The call is sent asynchronously with enqueue. The callback emits the body on a
                // successful response and an error on transport failure, on a non-success status
                // or on a null body.
                ApiProvider.getInstance().getViaAPI().requestCreditGuardPayment(apiUrl, paymentSession,
                        requestString).enqueue(new CreditGuardResponseCallback(this, emitter));
            });
    }

    private String buildCreditGuardRequest(CreditCardData creditCardData, String terminalNumber, String currency, String lang) throws IOException {
        XmlBuilder xmlBuilder = new XmlBuilder("");
        // Elements nest as ashrait, request, then doDeal, and the end tags below close them in
        // reverse order; the two sequences must stay mirrored for the XML to be well formed.
        xmlBuilder.startTag("ashrait");
        xmlBuilder.startTag("request");
        xmlBuilder.writeElement("command", "doDeal");
        xmlBuilder.writeElement("version", "2000");
        xmlBuilder.writeElement("language", lang);
        xmlBuilder.writeElement("mayBeDuplicate", 0);
        xmlBuilder.startTag("doDeal");
        xmlBuilder.writeElement("terminalNumber", terminalNumber);
        // Both the full card number and its last four digits go into the deal.
        xmlBuilder.writeElement("cardNo", creditCardData.getCardNumber().getNumber());
        xmlBuilder.writeElement("last4D", creditCardData.getCardNumber().getLastFourDigits());
        // Any slash in the expiration's string form is removed, so a value such as 12/25 is sent
        // as 1225.
        xmlBuilder.writeElement("cardExpiration", creditCardData.getExpiration().toString().replace("/", ""));
        xmlBuilder.writeElement("cvv", creditCardData.getCvv().toString());
        xmlBuilder.writeElement("transactionType", "Debit");
        xmlBuilder.writeElement("creditType", "RegularCredit");
        xmlBuilder.writeElement("currency", currency);
        xmlBuilder.writeElement("transactionCode", "Phone");
        xmlBuilder.writeElement("validation", "AutoCommHold");
        xmlBuilder.writeElement("total", "100");
        xmlBuilder.endTag("doDeal");
        xmlBuilder.endTag("request");
        xmlBuilder.endTag("ashrait");
        return xmlBuilder.toString();
    }

    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType) {
        log.debug("getPaymentIdType paymentMethodType is CREDIT_CARD = " + PaymentMethodType.CREDIT_CARD.equals(paymentMethodType));
        // Only CREDIT_CARD maps to VISIBLE_DATA; every other type gets NONE, and because equals is
        // called on the constant, null also gets NONE.
        return PaymentMethodType.CREDIT_CARD.equals(paymentMethodType) ?
                PaymentIdType.VISIBLE_DATA : PaymentIdType.NONE ;
    }

    @Override
    public Single<String> verifyWith3ds(final ViaRiderActivity activity, final String passedNonce, final ThreeDsEventTracker threeDS, Single<PaymentSetup> singleSetup) {
        // This provider has no 3-D Secure step: the passed nonce is emitted as given, and the
        // setup Single is never subscribed.
        return Single.just(passedNonce);
    }

    @Override
    public PaymentProviderEnum getProviderType() {
        return PaymentProviderEnum.CREDIT_GUARD;
    }

    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(ViaRiderActivity activity, CreditCardData creditCardObject, Single<PaymentSetup> singleSetup) {
        // Returns null rather than a Single.
        return null;
    }

    @Override
    public boolean requiresNonce(@NonNull PaymentMethodType paymentMethodType) {
        // No type needs a nonce here, which agrees with requestPaymentNonce returning null.
        return false;
    }
}
