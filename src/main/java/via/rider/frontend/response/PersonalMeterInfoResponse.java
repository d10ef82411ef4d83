package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PersonalMeterInfoResponse extends ApiResponse {

    @JsonCreator
    public PersonalMeterInfoResponse(
            @JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
