/*
 * Pairs a timestamp with a coordinate pair, so a moment and the place the client was at travel
 * together as one JSON object.
 */
package via.rider.frontend.entity.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.location.CoordinatePair;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeInfo implements Serializable {
    /**
     * Boxed Double, so a missing timestamp key leaves this null rather than 0.0.
     */
    @JsonProperty("timestamp")
    private Double mTimestamp;
    @JsonProperty("location")
    private CoordinatePair mLocation;

    @JsonCreator
    public TimeInfo(@JsonProperty("timestamp") Double timestamp,
                    @JsonProperty("location") CoordinatePair location) {
        mTimestamp = timestamp;
        mLocation = location;
    }
}
