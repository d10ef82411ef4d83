/*
 * Pairs a ride id with its RideStatus, set through the Jackson constructor and written from the
 * annotated fields, since there are no getters.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RideContext implements Serializable {
    @JsonProperty("ride_id")
    private Long mRideId;
    /**
     * Under Jackson's default settings, a status name that matches no RideStatus constant fails
     * the read.
     */
    @JsonProperty("ride_status")
    private RideStatus mRideStatus;

    @JsonCreator
    public RideContext(@JsonProperty("ride_id") Long rideId,
                       @JsonProperty("ride_status") RideStatus rideStatus) {
        mRideId = rideId;
        mRideStatus = rideStatus;
    }
}
