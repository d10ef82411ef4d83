/*
 * Reply to the ride details request; the constructor reads just the uuid and hands it to
 * ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GetRideDetailsResponse extends ApiResponse {

    @JsonCreator
    public GetRideDetailsResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
