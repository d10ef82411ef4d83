package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AccountResponse extends ApiResponse {

    @JsonCreator
    public AccountResponse(
            @JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
