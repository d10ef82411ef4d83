/*
 * Reply type that binds only the uuid key in its Jackson constructor and hands it to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class StatusResponse extends ApiResponse {

    @JsonCreator
    public StatusResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
