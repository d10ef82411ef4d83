package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FeedbackParamsResponse extends ApiResponse {

    @JsonCreator
    public FeedbackParamsResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
