/*
 * Identifies a stored card by card_id and carries a PaymentNonce for it, on top of the shared
 * credentials, city and client details. Jackson maps both from their keys, and the getters return
 * them under the same names.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.payment.PaymentNonce;
import via.rider.frontend.model.address.AddressLookup;

public class EditCreditCardRequest extends CityScopedRequest {

    /**
     * Boxed, so it is null when card_id is absent.
     */
    private final Long mCardId;
    /**
     * Kept as the PaymentNonce object passed in and sent under payment_nonce.
     */
    private final PaymentNonce mPaymentNonce;

    @JsonCreator
    public EditCreditCardRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("card_id") Long cardId,
            @JsonProperty("payment_nonce") PaymentNonce paymentNonce) {
        super(whosAsking, cityId, clientDetails);
        mCardId = cardId;
        mPaymentNonce = paymentNonce;
    }

    @JsonProperty("card_id")
    public Long getCardId() {
        return mCardId;
    }

    @JsonProperty("payment_nonce")
    public PaymentNonce getPaymentNonce() {
        return mPaymentNonce;
    }
}
