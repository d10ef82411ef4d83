/*
 * City-scoped body that adds a payment nonce and a payment source id to the credentials, city and
 * client details held by the base. Jackson reads it through the @JsonCreator constructor and
 * writes it through the annotated getters, so the JSON names must match in both places.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.payment.PaymentNonce;
import via.rider.frontend.request2.CityScopedRequest;

public class AddCreditCardRequestBody extends CityScopedRequest {

    private final PaymentNonce mPaymentNonce;
    private final Long mPaymentSourceId;

    @JsonCreator
    public AddCreditCardRequestBody(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("payment_nonce") PaymentNonce paymentNonce,
            @JsonProperty("payment_source_id") Long paymentSourceId) {
        // Credentials, city and client details go to the base; only the two payment values are
        // stored here.
        super(whosAsking, cityId, clientDetails);
        mPaymentNonce = paymentNonce;
        mPaymentSourceId = paymentSourceId;
    }

    @JsonProperty("payment_nonce")
    public PaymentNonce getPaymentNonce() {
        return mPaymentNonce;
    }

    @JsonProperty("payment_source_id")
    public Long getPaymentSourceId() {
        return mPaymentSourceId;
    }
}
