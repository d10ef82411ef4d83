/*
 * Pairs a type string with a title. There are no getters, so the fields are reached only through
 * their JSON annotations, and a missing key leaves its field null.
 */
package via.rider.frontend.entity.ride.schedule;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecurringSeries implements Serializable {
    @JsonProperty("type")
    private String mType;
    @JsonProperty("title")
    private String mTitle;

    @JsonCreator
    public RecurringSeries(@JsonProperty("type") String type,
                           @JsonProperty("title") String title) {
        mType = type;
        mTitle = title;
    }
}
