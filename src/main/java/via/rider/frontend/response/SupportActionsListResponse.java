package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SupportActionsListResponse extends ApiResponse {

    @JsonCreator
    public SupportActionsListResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
