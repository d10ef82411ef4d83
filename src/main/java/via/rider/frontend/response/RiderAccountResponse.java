package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RiderAccountResponse extends ApiResponse {

    @JsonCreator
    public RiderAccountResponse(
            @JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
