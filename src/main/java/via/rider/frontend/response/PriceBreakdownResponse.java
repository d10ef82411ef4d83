package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PriceBreakdownResponse extends ApiResponse {

    @JsonCreator
    public PriceBreakdownResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
