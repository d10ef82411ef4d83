package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ServiceAreaResponse extends ApiResponse {

    @JsonCreator
    public ServiceAreaResponse(
            @JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
