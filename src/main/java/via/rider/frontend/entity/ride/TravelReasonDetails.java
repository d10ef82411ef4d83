/*
 * Pairs a numeric id with a display name for a travel reason, read and written by Jackson under id
 * and name. Both are reference types, so either is null when its key is missing.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** One reason a business ride can be booked for. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TravelReasonDetails implements Serializable {
    private final Long mId;
    private final String mName;

    @JsonCreator
    public TravelReasonDetails(@JsonProperty("id") Long id, @JsonProperty("name") String name) {
        mId = id;
        mName = name;
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("name")
    public String getName() {
        return mName;
    }
}
