/*
 * Holds a place as its text and coordinates under description and latlng. There are no getters, so
 * the annotated fields carry both values when writing and the constructor takes them when reading.
 * It also nests an enum of three stop kinds.
 */
package via.rider.frontend.entity.address;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.entity.location.address.StopLocation;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GeocodedAddress implements Serializable {
    @JsonProperty("description")
    private String mDescription;
    @JsonProperty("latlng")
    private CoordinatePair mLatlng;

    @JsonCreator
    public GeocodedAddress(@JsonProperty("description") String description,
                           @JsonProperty("latlng") CoordinatePair latlng) {
        mDescription = description;
        mLatlng = latlng;
    }

    /** How the geocoder classed a stop. */
    public enum StopLocation {
        ADDRESS, POI, WHITELIST
    }
}
