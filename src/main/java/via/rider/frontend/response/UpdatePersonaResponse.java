package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdatePersonaResponse extends ApiResponse {

    @JsonCreator
    public UpdatePersonaResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
