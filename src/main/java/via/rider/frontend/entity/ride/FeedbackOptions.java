/*
 * Wraps the options list of RatingOption entries read from JSON. The list is stored as given: null
 * when the key is absent, otherwise in the order of the JSON array.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackOptions implements Serializable {
    private List<RatingOption> mOptions;

    @JsonCreator
    public FeedbackOptions(@JsonProperty("options") List<RatingOption> options) {
        mOptions = options;
    }

    @JsonProperty("options")
    public List<RatingOption> getOptions() {
        return mOptions;
    }
}
