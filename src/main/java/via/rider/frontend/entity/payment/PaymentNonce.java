/*
 * Carries what the app sends to add a payment method: its type and provider, card details, a nonce
 * or voucher code, device and payment data, a default flag and a pre-authorization amount. All
 * values come in through the annotated constructor, and none change afterwards. Only the type and
 * card details have getters, so the other values are written from their annotated private fields.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.creditcard.PaymentRequestBody;

/**
 * A payment method ready to be added to the account: its kind, provider and provider data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentNonce implements Serializable {
    private PaymentMethodType mPaymentMethod;
    @JsonProperty("payment_provider")
    private PaymentProviderEnum mPaymentProvider;
    /**
     * Java serialization of this object also needs PaymentRequestBody to be Serializable;
     * otherwise writing it throws NotSerializableException.
     */
    private PaymentRequestBody mCreditCardDetails;
    @JsonProperty("is_default")
    private Boolean mIsDefault;
    @JsonProperty("pre_auth_amount")
    private Long mPreAuthAmount;
    @JsonProperty("payment_nonce")
    private String mPaymentNonce;
    @JsonProperty("device_data")
    private String mDataCollectorData;
    @JsonProperty("payment_data")
    private String mPaymentData;
    @JsonProperty("v4_supported")
    private boolean mV4Supported;

    @JsonCreator
    public PaymentNonce(@JsonProperty("payment_method") PaymentMethodType paymentMethod,
                        @JsonProperty("payment_provider") PaymentProviderEnum paymentProvider,
                        @JsonProperty("credit_card_details") PaymentRequestBody creditCardDetails,
                        @JsonProperty("is_default") Boolean isDefault,
                        @JsonProperty("pre_auth_amount") Long preAuthAmount,
                        @JsonProperty("payment_nonce") String paymentNonce,
                        @JsonProperty("device_data") String dataCollectorData,
                        @JsonProperty("payment_data") String paymentData,
                        @JsonProperty("v4_supported") boolean v4Supported) {
        mPaymentMethod = paymentMethod;
        mPaymentProvider = paymentProvider;
        mCreditCardDetails = creditCardDetails;
        mIsDefault = isDefault;
        mPreAuthAmount = preAuthAmount;
        mPaymentNonce = paymentNonce;
        mDataCollectorData = dataCollectorData;
        mPaymentData = paymentData;
        mV4Supported = v4Supported;
    }

    @JsonProperty("payment_method")
    public PaymentMethodType getPaymentMethod() {
        return mPaymentMethod;
    }

    @JsonProperty("credit_card_details")
    public PaymentRequestBody getCreditCardDetails() {
        return mCreditCardDetails;
    }

    /** A voucher is added by its code, which travels in the nonce field. */
    @JsonIgnore
    public String getVoucherCode() {
        return mPaymentNonce;
    }
}
