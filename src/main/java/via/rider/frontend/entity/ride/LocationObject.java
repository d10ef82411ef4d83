/*
 * Wraps one CoordinatePair under the latlng key. There is no getter, so Jackson writes the value
 * from the annotated field.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.location.CoordinatePair;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationObject implements Serializable {
    @JsonProperty("latlng")
    private CoordinatePair mLatlng;

    @JsonCreator
    public LocationObject(@JsonProperty("latlng") CoordinatePair latlng) {
        mLatlng = latlng;
    }
}
