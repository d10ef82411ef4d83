package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AccountDetailsResponse extends ApiResponse {

    @JsonCreator
    public AccountDetailsResponse(
            @JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
