/*
 * An account field named by the server, paired with the text explaining why it is disabled, read
 * from key and explanation_text.
 */
package via.rider.frontend.entity.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DisabledAccountField implements Serializable {
    private String mKey;
    private String mExplanationText;

    /**
     * Both values come only through this constructor, and a missing key gives null.
     */
    @JsonCreator
    public DisabledAccountField(@JsonProperty("key") String key,
                                @JsonProperty("explanation_text") String explanationText) {
        mKey = key;
        mExplanationText = explanationText;
    }

    @JsonProperty("key")
    public String getKey() {
        return mKey;
    }

    @JsonProperty("explanation_text")
    public String getExplanationText() {
        return mExplanationText;
    }
}
