package via.rider.frontend.entity.request;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Why a payment session or nonce is asked for, as the server names it.
 */
public enum RequestReason {
    ADD_PAYMENT_METHOD("add_payment_method"),
    BOOK_RIDE("book_ride"),
    TIP("tip"),
    PURCHASE_CREDIT("purchase_credit"),
    FIRST_RECURRING_PURCHASE_CREDIT("first_recurring_purchase_credit");

    private final String value;

    RequestReason(String value) {
        this.value = value;
    }

    @JsonValue
    public String toValue() {
        return value;
    }
}
