/*
 * Holds a payment credential together with the payment method type it was produced for. Jackson
 * builds it through the annotated constructor and writes it back under the same keys, "nonce" and
 * "payment_method". Both values are fixed once built, since there are no setters.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * A payment credential (nonce) with the kind of payment it is for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentInfo implements Serializable {
    private String mNonce;
    private PaymentMethodType mPaymentMethod;

    /**
     * Either argument is null when the JSON omits that key, and nothing here checks for it.
     */
    @JsonCreator
    public PaymentInfo(@JsonProperty("nonce") String nonce,
                       @JsonProperty("payment_method") PaymentMethodType paymentMethod) {
        mNonce = nonce;
        mPaymentMethod = paymentMethod;
    }

    @JsonProperty("nonce")
    public String getNonce() {
        return mNonce;
    }

    @JsonProperty("payment_method")
    public PaymentMethodType getPaymentMethod() {
        return mPaymentMethod;
    }
}
