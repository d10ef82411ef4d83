package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PassengerCountEstimateResponse extends ApiResponse {

    @JsonCreator
    public PassengerCountEstimateResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
