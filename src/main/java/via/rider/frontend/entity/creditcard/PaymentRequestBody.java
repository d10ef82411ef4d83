/*
 * Wraps a card for sending: an encrypted copy under encrypted_card_details and the plain
 * PaymentRequest under card_details. getViewableCardDetails forwards to the inner request and is
 * left out of the JSON.
 */
package via.rider.frontend.entity.creditcard;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.card.EncryptedCardDetails;
import via.rider.frontend.entity.payment.ViewableCardDetails;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentRequestBody implements Serializable {
    @JsonProperty("encrypted_card_details")
    private EncryptedCardDetails mEncryptedCardDetails;
    @JsonProperty("card_details")
    private PaymentRequest mPaymentRequest;

    @JsonCreator
    public PaymentRequestBody(@JsonProperty("encrypted_card_details") EncryptedCardDetails encryptedCardDetails,
                              @JsonProperty("card_details") PaymentRequest paymentRequest) {
        mEncryptedCardDetails = encryptedCardDetails;
        mPaymentRequest = paymentRequest;
    }

    @JsonIgnore
    public ViewableCardDetails getViewableCardDetails() {
        // With no inner request it still returns an object, built with a null last-four and both
        // flags false, so callers need no null check.
        return mPaymentRequest != null ? mPaymentRequest.getViewableCardDetails()
                : new ViewableCardDetails(null, false, false);
    }
}
