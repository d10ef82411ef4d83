package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ChoosePersonaResponse extends ApiResponse {

    @JsonCreator
    public ChoosePersonaResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
