package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ChangePasswordResponse extends ApiResponse {

    @JsonCreator
    public ChangePasswordResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
