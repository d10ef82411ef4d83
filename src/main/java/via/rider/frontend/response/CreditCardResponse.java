package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CreditCardResponse extends ApiResponse {

    private final String mMessage;

    @JsonCreator
    public CreditCardResponse(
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
