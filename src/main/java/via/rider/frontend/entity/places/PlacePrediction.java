/*
 * Holds one place suggestion: an identifier for the place and the text shown for it. It is read
 * from JSON under place_id and description and written back under the same keys. Both values are
 * fixed after construction and null when missing.
 */
package via.rider.frontend.entity.places;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlacePrediction implements Serializable {
    private String mPlaceId;
    private String mDescription;

    @JsonCreator
    public PlacePrediction(@JsonProperty("place_id") String placeId,
                           @JsonProperty("description") String description) {
        mPlaceId = placeId;
        mDescription = description;
    }

    @JsonProperty("place_id")
    public String getPlaceId() {
        return mPlaceId;
    }

    @JsonProperty("description")
    public String getDescription() {
        return mDescription;
    }
}
