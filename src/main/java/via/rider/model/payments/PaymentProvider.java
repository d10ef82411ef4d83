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

public interface PaymentProvider {


    /**
     * The PaymentIdType enum will be used to determine the type of Payment Id data required by
     * the payment provider - such as visible card data, a payment nonce, or none.
     */
    enum PaymentIdType {
        CREDIT_CARD,
        NONCE,
        VISIBLE_DATA,
        NONE
    }

    ;

    /**
     * Requesting payment nonce from the payment provider.
     */
    Single<String> requestPaymentNonce(ViaRiderActivity activity,
                                                  PaymentNonceRequest paymentNonceRequest,
                                                  PaymentMethodType paymentMethodType, Single<PaymentSetup> singleSetup);

    /**
     * Checking if the payment provider can support particular payment method.
     */
    Single<Boolean> canAddPaymentMethod(ViaRiderActivity activity,
                                                    PaymentMethodType paymentMethodType, Single<PaymentSetup> singleSetup);


    /**
     * Encrypt/Tokenize/... credit card data and return an encoded String
     *
     * @return encoded payment data
     */
    Single<String> getPaymentStringForPaymentMethod(ViaRiderActivity activity,
                                                PaymentMethodType paymentMethodType,
                                                CreditCardData creditCardObject,
                                                Single<PaymentSetup> singleSetup);

    /**
     * Verifies the given nonce with 3D Secure where the payment provider supports it.
     *
     * @param nonce the nonce to verify, or null to use the nonce of the setup data
     * @return the nonce to use for the payment
     */
    Single<String> verifyWith3ds(ViaRiderActivity activity, String nonce, ThreeDsEventTracker threeDSEventTracker, Single<PaymentSetup> singleSetupData);

    /**
     * Returns the type of payment id the payment provider requires for the given payment method type.
     */
    PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType);


    /**
     * Each provider returns its own fixed constant here.
     */
    PaymentProviderEnum getProviderType();

    /**
     * An implementation may return null instead of a Single, so callers must check the result before
     * chaining on it.
     */
    Single<EncryptedCardDetails> getEncryptedCreditCard(ViaRiderActivity activity, CreditCardData creditCardData, Single<PaymentSetup> singleSetup);


    /**
     * The shown providers wrap the given token in PaymentReturnInfo, leaving the other fields
     * null.
     */
    Single<PaymentReturnInfo> fetchClientToken(ViaRiderActivity activity, String clientToken);

    /**
     * Determines whether a nonce is required for the given payment method type
     * @param paymentMethodType The payment method type to check
     * @return True if a nonce is required for the given payment method type
     */
    boolean requiresNonce(@NonNull PaymentMethodType paymentMethodType);


}
