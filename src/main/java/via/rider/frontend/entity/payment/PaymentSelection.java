/*
 * Records which payment method type and which provider were chosen, as a pair read from and
 * written to JSON under payment_method and payment_provider. Both are set once in the constructor
 * and are null when the JSON omits them.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentSelection implements Serializable {
    private PaymentMethodType mPaymentMethod;
    private PaymentProviderEnum mPaymentProviderType;

    @JsonCreator
    public PaymentSelection(@JsonProperty("payment_method") PaymentMethodType paymentMethod,
                            @JsonProperty("payment_provider") PaymentProviderEnum paymentProviderType) {
        mPaymentMethod = paymentMethod;
        mPaymentProviderType = paymentProviderType;
    }

    @JsonProperty("payment_method")
    public PaymentMethodType getPaymentMethod() {
        return mPaymentMethod;
    }

    @JsonProperty("payment_provider")
    public PaymentProviderEnum getPaymentProviderType() {
        return mPaymentProviderType;
    }
}
