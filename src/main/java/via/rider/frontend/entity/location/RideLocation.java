/*
 * Holds one end of a ride as a point and two descriptions, long and short. It is read through the
 * creator constructor and written through annotated getters.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * A ride's pickup or dropoff place.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RideLocation implements Serializable {
    private CoordinatePair mLatlng;
    private String mDescription;
    /**
     * Kept apart from mDescription under short_description. Either may be null when its key is
     * missing, and nothing here falls back from one to the other.
     */
    private String mShortDescription;

    @JsonCreator
    public RideLocation(@JsonProperty("latlng") CoordinatePair latlng,
                        @JsonProperty("description") String description,
                        @JsonProperty("short_description") String shortDescription) {
        mLatlng = latlng;
        mDescription = description;
        mShortDescription = shortDescription;
    }

    @JsonProperty("latlng")
    public CoordinatePair getLatlng() {
        return mLatlng;
    }

    @JsonProperty("description")
    public String getDescription() {
        return mDescription;
    }

    @JsonProperty("short_description")
    public String getShortDescription() {
        return mShortDescription;
    }
}
