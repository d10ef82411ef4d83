package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RiderAccountUpdateResponse extends ApiResponse {

    private final String mMessage;

    @JsonCreator
    public RiderAccountUpdateResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("message") String message) {
        super(uuid);
        mMessage = message;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }
}
