package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CreateAccountResponse extends ApiResponse {

    @JsonCreator
    public CreateAccountResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
