/*
 * Binds a reply that has no payload beyond the uuid the constructor passes to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RemoveCreditCardResponse extends ApiResponse {

    @JsonCreator
    public RemoveCreditCardResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
