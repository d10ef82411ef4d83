/*
 * Reply to logging out; only the uuid is read and handed to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LogoutResponse extends ApiResponse {

    @JsonCreator
    public LogoutResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
