/*
 * Carries the text that answers a ride rating, plus the detail options the rider may add. Jackson
 * fills the text through the constructor and writes the options straight into their field
 * afterwards.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import via.rider.frontend.entity.ride.FeedbackOptions;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RideFeedbackResponse extends ApiResponse {

    private final String mFeedbackResponseText;

    @JsonCreator
    public RideFeedbackResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("feedback_response_text") String feedbackResponseText) {
        super(uuid);
        mFeedbackResponseText = feedbackResponseText;
    }

    @JsonProperty("feedback_response_text")
    public String getFeedbackResponseText() {
        return mFeedbackResponseText;
    }

    /**
     * This field is not final; Jackson sets it through the field annotation after construction, so
     * it stays null when the key is absent.
     */
    @JsonProperty("rider_feedback_details_options")
    private FeedbackOptions mRiderFeedbackDetailsOptions;

    /** The details the rider may add to the rating; null when none are asked. */
    public FeedbackOptions getRiderFeedbackDetailsOptions() {
        return mRiderFeedbackDetailsOptions;
    }
}
