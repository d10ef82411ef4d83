/*
 * Groups WhitelistLocation options under a label, read from and written to JSON under the keys
 * label and options.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;
import via.rider.frontend.entity.ride.WhitelistLocation;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ManualSelectionGroup implements Serializable {
    private String mLabel;
    /**
     * No getter exposes the options, so Jackson reaches the list through this annotated field. The
     * list is stored as given, not copied.
     */
    @JsonProperty("options")
    private List<WhitelistLocation> mOptions;

    @JsonCreator
    public ManualSelectionGroup(@JsonProperty("label") String label,
                                @JsonProperty("options") List<WhitelistLocation> options) {
        mLabel = label;
        mOptions = options;
    }

    @JsonProperty("label")
    public String getLabel() {
        return mLabel;
    }
}
