/*
 * Holds a stop's point and description, read and written by Jackson through the annotated private
 * fields.
 */
package via.rider.frontend.entity.location.address;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.location.CoordinatePair;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StopLocation implements Serializable {
    @JsonProperty("latlng")
    private CoordinatePair mLatlng;
    @JsonProperty("description")
    private String mDescription;

    @JsonCreator
    public StopLocation(@JsonProperty("latlng") CoordinatePair latlng,
                        @JsonProperty("description") String description) {
        mLatlng = latlng;
        mDescription = description;
    }

    /**
     * Returns the pair read from latlng, which may be null if that key is absent.
     */
    public CoordinatePair getLatLng() {
        return mLatlng;
    }

    /** The stop's address as it was geocoded. */
    public String getGeocodedAddress() {
        // Returns the same value stored from the description key; there is no separate address
        // field.
        return mDescription;
    }
}
