package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DeletePersonaResponse extends ApiResponse {

    @JsonCreator
    public DeletePersonaResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
