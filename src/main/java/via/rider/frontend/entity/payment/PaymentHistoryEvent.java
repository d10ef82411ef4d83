/*
 * Holds one read-only entry of payment history, built once by Jackson through the creator
 * constructor into final fields. Plain getters expose each value. The amount arrives already as a
 * string, so nothing here computes or parses money.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** One charge of the rider's payment history: the ride, when (seconds), where from and to, and the amount. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentHistoryEvent implements Serializable {
    private final Long mRideId;
    /**
     * Primitive long, so a missing timestamp key yields 0 rather than null. ride_id, by contrast,
     * is a boxed Long and yields null.
     */
    private final long mTimestamp;
    private final String mOrigin;
    private final String mDestination;
    private final String mAmountChargedStr;

    @JsonCreator
    public PaymentHistoryEvent(@JsonProperty("ride_id") Long rideId,
                               @JsonProperty("timestamp") long timestamp,
                               @JsonProperty("origin") String origin,
                               @JsonProperty("destination") String destination,
                               @JsonProperty("amount_charged_str") String amountChargedStr) {
        mRideId = rideId;
        mTimestamp = timestamp;
        mOrigin = origin;
        mDestination = destination;
        mAmountChargedStr = amountChargedStr;
    }

    public Long getRideId() {
        return mRideId;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getOrigin() {
        return mOrigin;
    }

    public String getDestination() {
        return mDestination;
    }

    /**
     * Returned exactly as received; no currency or number parsing happens here.
     */
    public String getAmountChargedStr() {
        return mAmountChargedStr;
    }
}
