/*
 * City-scoped body that switches auto refill on or off and carries a PaymentInfo. These go out as
 * auto_refill and payment_nonce beside the base's credentials, city and client details.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.model.address.AddressLookup;

public class AutoRefillRequest extends CityScopedRequest {

    private final boolean mAutoRefill;
    /**
     * Despite its name, this field holds a PaymentInfo, not the PaymentNonce type that
     * AddCreditCardRequestBody uses; it goes out under payment_nonce.
     */
    private final PaymentInfo mPaymentNonce;

    @JsonCreator
    public AutoRefillRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("auto_refill") boolean autoRefill,
            @JsonProperty("payment_nonce") PaymentInfo paymentNonce) {
        super(whosAsking, cityId, clientDetails);
        mAutoRefill = autoRefill;
        mPaymentNonce = paymentNonce;
    }

    @JsonProperty("auto_refill")
    public boolean isAutoRefill() {
        return mAutoRefill;
    }

    @JsonProperty("payment_nonce")
    public PaymentInfo getPaymentNonce() {
        return mPaymentNonce;
    }
}
