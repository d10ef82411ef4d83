/*
 * Reply to a forgotten-password request; only the uuid is read and handed to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ForgotPasswordResponse extends ApiResponse {

    @JsonCreator
    public ForgotPasswordResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
