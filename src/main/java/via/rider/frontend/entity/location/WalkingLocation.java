/*
 * Holds the start and end of a walk as Google Maps LatLng values rather than as CoordinatePair,
 * under the JSON keys from and to.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;
import java.io.Serializable;

/**
 * The two ends of a walk shown on the map.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WalkingLocation implements Serializable {
    /**
     * Both ends are stored as passed in, so either may be null when its key is absent.
     */
    private LatLng mFrom;
    private LatLng mTo;

    @JsonCreator
    public WalkingLocation(@JsonProperty("from") LatLng from,
                           @JsonProperty("to") LatLng to) {
        mFrom = from;
        mTo = to;
    }

    @JsonProperty("from")
    public LatLng getFrom() {
        return mFrom;
    }

    @JsonProperty("to")
    public LatLng getTo() {
        return mTo;
    }
}
