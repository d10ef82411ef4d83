package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PrescheduledRidesResponse extends ApiResponse {

    @JsonCreator
    public PrescheduledRidesResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
