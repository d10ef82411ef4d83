/*
 * Holds the feedback text of a ride-feedback reply; Jackson builds it through the annotated
 * constructor, which passes the uuid up to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RideFeedbackDetailsResponse extends ApiResponse {

    private final String mFeedbackText;

    @JsonCreator
    public RideFeedbackDetailsResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("feedback_text") String feedbackText) {
        super(uuid);
        mFeedbackText = feedbackText;
    }

    /**
     * The getter uses the same key, so writing the object back as JSON also uses feedback_text.
     */
    @JsonProperty("feedback_text")
    public String getFeedbackText() {
        return mFeedbackText;
    }
}
