/*
 * Binds one page of payment history, the events and the timestamp of the last event. The Jackson
 * constructor takes both, and the getters return them as given.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.payment.PaymentHistoryEvent;

public class PaymentHistoryResponse extends ApiResponse {

    private final Long mLastEventTs;
    private final List<PaymentHistoryEvent> mPaymentEvents;

    @JsonCreator
    public PaymentHistoryResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("last_event_ts") Long lastEventTs,
            @JsonProperty("payment_events") List<PaymentHistoryEvent> paymentEvents) {
        super(uuid);
        mLastEventTs = lastEventTs;
        mPaymentEvents = paymentEvents;
    }

    /**
     * Boxed, so an absent key yields null rather than 0, and unboxing it without a check throws
     * NullPointerException.
     */
    @JsonProperty("last_event_ts")
    public Long getLastEventTs() {
        return mLastEventTs;
    }

    /** This page's events, newest first. */
    @JsonProperty("payment_events")
    public List<PaymentHistoryEvent> getPaymentEvents() {
        return mPaymentEvents;
    }
}
