/*
 * Stores a point of a prescheduled series as coordinates plus a description.
 */
package via.rider.frontend.entity.ride.prescheduled;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.location.CoordinatePair;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SeriesLocation implements Serializable {
    private CoordinatePair mLatLng;
    /**
     * The description has no getter, so this annotation is what serializes it. Java code holding a
     * SeriesLocation can read only the coordinates.
     */
    @JsonProperty("description")
    private String mDescription;

    @JsonCreator
    public SeriesLocation(@JsonProperty("latlng") CoordinatePair latLng,
                          @JsonProperty("description") String description) {
        mLatLng = latLng;
        mDescription = description;
    }

    @JsonProperty("latlng")
    public CoordinatePair getLatLng() {
        return mLatLng;
    }
}
