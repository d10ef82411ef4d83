package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PrescheduledTimeslotsMethodsResponse extends ApiResponse {

    @JsonCreator
    public PrescheduledTimeslotsMethodsResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
