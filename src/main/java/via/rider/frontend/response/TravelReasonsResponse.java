package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TravelReasonsResponse extends ApiResponse {

    @JsonCreator
    public TravelReasonsResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
