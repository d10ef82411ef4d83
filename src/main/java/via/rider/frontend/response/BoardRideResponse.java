package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BoardRideResponse extends ApiResponse {

    @JsonCreator
    public BoardRideResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
