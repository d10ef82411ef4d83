package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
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
}
