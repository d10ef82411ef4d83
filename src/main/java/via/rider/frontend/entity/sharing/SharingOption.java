/*
 * A sharing option read from server JSON: Jackson builds it through the annotated constructor from
 * the type and text fields, and skips any other field in the object instead of failing.
 */
package via.rider.frontend.entity.sharing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SharingOption implements Serializable {
    @JsonProperty("type")
    private String mType;
    @JsonProperty("text")
    private String mText;

    @JsonCreator
    public SharingOption(@JsonProperty("type") String type,
                         @JsonProperty("text") String text) {
        mType = type;
        mText = text;
    }
}
