/*
 * Holds a payment method saved on the account: its server id, type, provider, default flag and the
 * card details that may be displayed. Jackson builds it through the annotated constructor and
 * writes each value back under its own JSON key.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * A payment method stored on the rider's account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentMethodDetails implements Serializable {
    private Long mId;
    private PaymentMethodType mPaymentMethod;
    /**
     * Null when the key is missing, and nothing here ties its presence to the method type.
     */
    private ViewableCardDetails mViewableCardDetails;
    private PaymentProviderEnum mPaymentProviderType;
    @JsonProperty("is_default")
    private boolean mIsDefault;

    @JsonCreator
    public PaymentMethodDetails(@JsonProperty("id") Long id,
                                @JsonProperty("payment_method") PaymentMethodType paymentMethod,
                                @JsonProperty("viewable_card_details") ViewableCardDetails viewableCardDetails,
                                @JsonProperty("payment_provider") PaymentProviderEnum paymentProviderType,
                                @JsonProperty("is_default") boolean isDefault) {
        mId = id;
        mPaymentMethod = paymentMethod;
        mViewableCardDetails = viewableCardDetails;
        mPaymentProviderType = paymentProviderType;
        // A missing is_default leaves this primitive false.
        mIsDefault = isDefault;
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("payment_method")
    public PaymentMethodType getPaymentMethod() {
        return mPaymentMethod;
    }

    @JsonProperty("viewable_card_details")
    public ViewableCardDetails getViewableCardDetails() {
        return mViewableCardDetails;
    }

    @JsonProperty("payment_provider")
    public PaymentProviderEnum getPaymentProviderType() {
        return mPaymentProviderType;
    }

    @JsonIgnore
    public PaymentMethodType getPaymentMethodType() {
        return mPaymentMethod;
    }

    @JsonProperty("is_default")
    public boolean isDefault() {
        return mIsDefault;
    }
}
