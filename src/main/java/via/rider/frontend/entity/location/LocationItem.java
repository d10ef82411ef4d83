/*
 * Wraps just an id, read from and written to the JSON key id.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationItem implements Serializable {
    /**
     * Boxed Long, so an absent id key leaves null.
     */
    private Long mId;

    @JsonCreator
    public LocationItem(@JsonProperty("id") Long id) {
        mId = id;
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }
}
