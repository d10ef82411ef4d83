package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class EmailVerificationResendResponse extends ApiResponse {

    @JsonCreator
    public EmailVerificationResendResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
