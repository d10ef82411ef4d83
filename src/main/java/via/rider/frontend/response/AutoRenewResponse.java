package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AutoRenewResponse extends ApiResponse {

    @JsonCreator
    public AutoRenewResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
