/*
 * Binds a reply with no payload beyond the uuid handed to ApiResponse by the constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PhoneValidateResponse extends ApiResponse {

    @JsonCreator
    public PhoneValidateResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
