package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CancelRecurringResponse extends ApiResponse {

    @JsonCreator
    public CancelRecurringResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
