/*
 * Reply to cancelling a ride; only the uuid is read and passed to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CancelRideResponse extends ApiResponse {

    @JsonCreator
    public CancelRideResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
