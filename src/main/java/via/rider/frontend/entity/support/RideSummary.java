/*
 * Gathers what a support screen shows about one ride: its id, the amount charged, when it
 * happened, and the origin and destination. Jackson fills the final fields once through the
 * creator. The nested occurrence object is built by RideOccurrenceDescription's own creator, which
 * carries server text and a timestamp.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** The ride a support action is about, as the action view shows it. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RideSummary implements Serializable {
    private final Long mRideId;
    /**
     * Kept as the text the server sends; nothing here parses it as a number or applies a currency.
     */
    private final String mAmountChargedStr;
    /**
     * Null when the key is absent, so callers must check it before reading its text or timestamp.
     */
    private final RideOccurrenceDescription mRideOccurrenceDescription;
    private final String mOrigin;
    private final String mDestination;

    @JsonCreator
    public RideSummary(@JsonProperty("ride_id") Long rideId,
                       @JsonProperty("amount_charged_str") String amountChargedStr,
                       @JsonProperty("ride_occurrence_description") RideOccurrenceDescription rideOccurrenceDescription,
                       @JsonProperty("origin") String origin,
                       @JsonProperty("destination") String destination) {
        mRideId = rideId;
        mAmountChargedStr = amountChargedStr;
        mRideOccurrenceDescription = rideOccurrenceDescription;
        mOrigin = origin;
        mDestination = destination;
    }

    public Long getRideId() {
        return mRideId;
    }

    public String getAmountChargedStr() {
        return mAmountChargedStr;
    }

    public RideOccurrenceDescription getRideOccurrenceDescription() {
        return mRideOccurrenceDescription;
    }

    public String getOrigin() {
        return mOrigin;
    }

    public String getDestination() {
        return mDestination;
    }
}
