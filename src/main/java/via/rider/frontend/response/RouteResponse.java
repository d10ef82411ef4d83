/*
 * Reply type with no fields of its own; only the uuid key is bound, and it is handed to
 * ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RouteResponse extends ApiResponse {

    @JsonCreator
    public RouteResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
