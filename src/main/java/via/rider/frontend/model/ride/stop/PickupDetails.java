/*
 * Pickup counterpart of DropoffDetails, adding a "time" value beside the RideLocation; both arrive
 * through the Jackson creator.
 */
package via.rider.frontend.model.ride.stop;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.location.RideLocation;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PickupDetails implements Serializable {
    @JsonProperty("location")
    private RideLocation mLocation;
    /**
     * A boxed Long, so a pickup with no time keeps null instead of 0; any unknown JSON keys are
     * ignored.
     */
    @JsonProperty("time")
    private Long mTime;

    @JsonCreator
    public PickupDetails(@JsonProperty("location") RideLocation location,
                         @JsonProperty("time") Long time) {
        mLocation = location;
        mTime = time;
    }
}
