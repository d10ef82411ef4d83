/*
 * Reply to adding or editing a payment method. Jackson passes the uuid, the
 * "payment_method_details" object and a message to the constructor. getCreditCard derives the card
 * view from those details, returning null rather than throwing when the details are missing.
 */
package via.rider.frontend.response;

import via.rider.frontend.entity.payment.ViewableCardDetails;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.payment.PaymentMethodDetails;

public class CreditCardResponse extends ApiResponse {

    private final PaymentMethodDetails mPaymentMethodDetails;
    private final String mMessage;

    @JsonCreator
    public CreditCardResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("payment_method_details") PaymentMethodDetails paymentMethodDetails,
            @JsonProperty("message") String message) {
        super(uuid);
        mPaymentMethodDetails = paymentMethodDetails;
        mMessage = message;
    }

    @JsonProperty("payment_method_details")
    public PaymentMethodDetails getPaymentMethodDetails() {
        return mPaymentMethodDetails;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }

    /** The visible details of the card added or edited; null for a method that is not a card. */
    public ViewableCardDetails getCreditCard() {
        // The first call guards against a reply without details; otherwise the nested card details
        // are returned as they are.
        return getPaymentMethodDetails() == null ? null : getPaymentMethodDetails().getViewableCardDetails();
    }
}
