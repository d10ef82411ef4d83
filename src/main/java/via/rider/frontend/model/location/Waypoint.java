/*
 * JSON model of one point: a CoordinatePair under "latlng" and a Double under "timestamp", both
 * set through the Jackson creator.
 */
package via.rider.frontend.model.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.location.CoordinatePair;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Waypoint implements Serializable {
    @JsonProperty("latlng")
    private CoordinatePair mLatlng;
    /**
     * Boxed, so a missing timestamp stays null instead of 0; with no getters, the field
     * annotations are what lets Jackson write these values back out.
     */
    @JsonProperty("timestamp")
    private Double mTimestamp;

    @JsonCreator
    public Waypoint(@JsonProperty("latlng") CoordinatePair latlng,
                    @JsonProperty("timestamp") Double timestamp) {
        mLatlng = latlng;
        mTimestamp = timestamp;
    }
}
