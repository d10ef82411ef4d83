package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DriverCallResponse extends ApiResponse {

    @JsonCreator
    public DriverCallResponse(
            @JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
