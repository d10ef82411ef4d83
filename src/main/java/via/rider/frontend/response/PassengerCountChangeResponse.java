/*
 * Binds a reply that carries only its uuid, which the Jackson constructor passes on to
 * ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PassengerCountChangeResponse extends ApiResponse {

    @JsonCreator
    public PassengerCountChangeResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
