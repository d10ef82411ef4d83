package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AddPersonaResponse extends ApiResponse {

    @JsonCreator
    public AddPersonaResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
