/*
 * Pairs a ride id with its pickup time, both nullable. The class has no getters, so both are read
 * and written only through the annotated fields.
 */
package via.rider.frontend.entity.ride.schedule;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScheduledRide implements Serializable {
    @JsonProperty("id")
    private Long mId;
    @JsonProperty("pickup_time")
    private Long mPickupTime;

    @JsonCreator
    public ScheduledRide(@JsonProperty("id") Long id,
                         @JsonProperty("pickup_time") Long pickupTime) {
        mId = id;
        mPickupTime = pickupTime;
    }
}
