/*
 * Gathers what a proposal request sends: the rider, origin and destination coordinates, passenger
 * count, departure time, stop descriptions and session info. It has no getters, so Jackson writes
 * it purely from the annotated fields. In Java code the constructor is the only place the values
 * are set, and nothing changes them afterwards.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.location.CoordinatePair;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProposalRequestBody implements Serializable {
    @JsonProperty("rider_id")
    private Long mRiderId;
    @JsonProperty("origin")
    private CoordinatePair mOrigin;
    @JsonProperty("destination")
    private CoordinatePair mDestination;
    /**
     * With Jackson's default inclusion, any boxed value left null here is written as a JSON null
     * rather than dropped.
     */
    @JsonProperty("passengers_count")
    private Integer mPassengersCount;
    /**
     * Passed through as a Long with no unit conversion, so callers must supply the value in the
     * unit the server expects.
     */
    @JsonProperty("departure_time")
    private Long mDepartureTime;
    @JsonProperty("pickup_description")
    private String mPickupDescription;
    @JsonProperty("dropoff_description")
    private String mDropoffDescription;
    @JsonProperty("session_info")
    private String mSessionInfo;

    @JsonCreator
    public ProposalRequestBody(@JsonProperty("rider_id") Long riderId,
                               @JsonProperty("origin") CoordinatePair origin,
                               @JsonProperty("destination") CoordinatePair destination,
                               @JsonProperty("passengers_count") Integer passengersCount,
                               @JsonProperty("departure_time") Long departureTime,
                               @JsonProperty("pickup_description") String pickupDescription,
                               @JsonProperty("dropoff_description") String dropoffDescription,
                               @JsonProperty("session_info") String sessionInfo) {
        mRiderId = riderId;
        mOrigin = origin;
        mDestination = destination;
        mPassengersCount = passengersCount;
        mDepartureTime = departureTime;
        mPickupDescription = pickupDescription;
        mDropoffDescription = dropoffDescription;
        mSessionInfo = sessionInfo;
    }
}
