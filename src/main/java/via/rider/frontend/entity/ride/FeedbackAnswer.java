/*
 * A label paired with a rating, built through the Jackson constructor. With no getters, both
 * fields reach JSON output only through their field annotations.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackAnswer implements Serializable {
    @JsonProperty("label")
    private String mLabel;
    /**
     * Boxed, so a missing rating stays null instead of becoming 0.
     */
    @JsonProperty("rating")
    private Integer mRating;

    @JsonCreator
    public FeedbackAnswer(@JsonProperty("label") String label,
                          @JsonProperty("rating") Integer rating) {
        mLabel = label;
        mRating = rating;
    }
}
