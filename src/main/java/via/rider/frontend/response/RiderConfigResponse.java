/*
 * Reply type with no fields of its own; Jackson builds it from the uuid key alone, which goes to
 * ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RiderConfigResponse extends ApiResponse {

    @JsonCreator
    public RiderConfigResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
