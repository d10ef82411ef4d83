package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ActionsList extends ApiResponse {

    @JsonCreator
    public ActionsList(
            @JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
