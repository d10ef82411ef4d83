package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class EnjoyTheRideStringsResponse extends ApiResponse {

    @JsonCreator
    public EnjoyTheRideStringsResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
