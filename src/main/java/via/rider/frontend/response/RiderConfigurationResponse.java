/*
 * Reply type that reads just the uuid key through its Jackson constructor and passes it to
 * ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RiderConfigurationResponse extends ApiResponse {

    @JsonCreator
    public RiderConfigurationResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
