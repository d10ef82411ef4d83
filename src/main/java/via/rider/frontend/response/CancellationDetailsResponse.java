package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CancellationDetailsResponse extends ApiResponse {

    @JsonCreator
    public CancellationDetailsResponse(
            @JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
