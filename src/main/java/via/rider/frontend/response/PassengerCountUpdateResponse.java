package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PassengerCountUpdateResponse extends ApiResponse {

    @JsonCreator
    public PassengerCountUpdateResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
