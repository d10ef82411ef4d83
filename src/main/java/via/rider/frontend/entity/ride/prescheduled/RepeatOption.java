/*
 * Couples a RepeatType with the title shown for that repeat choice.
 */
package via.rider.frontend.entity.ride.prescheduled;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RepeatOption implements Serializable {
    private RepeatType mType;
    private String mTitle;

    /**
     * By default Jackson maps the type string onto RepeatType constants by name, so only OT, D or
     * W are accepted. A missing type leaves the field null.
     */
    @JsonCreator
    public RepeatOption(@JsonProperty("type") RepeatType type,
                        @JsonProperty("title") String title) {
        mType = type;
        mTitle = title;
    }

    @JsonProperty("type")
    public RepeatType getType() {
        return mType;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }
}
