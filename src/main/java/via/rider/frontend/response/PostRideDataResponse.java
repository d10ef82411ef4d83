package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PostRideDataResponse extends ApiResponse {

    @JsonCreator
    public PostRideDataResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
