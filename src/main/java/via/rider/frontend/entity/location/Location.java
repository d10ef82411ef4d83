/*
 * Holds a point with a description, a label and a whitelisted flag. Jackson writes them through
 * the annotated private fields and reads them through the creator constructor.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Location implements Serializable {
    @JsonProperty("latlng")
    private CoordinatePair mLatlng;
    @JsonProperty("description")
    private String mDescription;
    @JsonProperty("label")
    private String mLabel;
    /**
     * Boxed Boolean, so a missing whitelisted key leaves null rather than false, and callers that
     * test it have to handle null.
     */
    @JsonProperty("whitelisted")
    private Boolean mWhitelisted;

    @JsonCreator
    public Location(@JsonProperty("latlng") CoordinatePair latlng,
                    @JsonProperty("description") String description,
                    @JsonProperty("label") String label,
                    @JsonProperty("whitelisted") Boolean whitelisted) {
        mLatlng = latlng;
        mDescription = description;
        mLabel = label;
        mWhitelisted = whitelisted;
    }
}
