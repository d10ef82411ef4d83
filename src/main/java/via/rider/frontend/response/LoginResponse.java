/*
 * Login reply: identity credentials under "who_am_i" and an optional message. Both are read
 * through the Jackson creator with the uuid and returned unchanged by the getters.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;

public class LoginResponse extends ApiResponse {

    /**
     * Null if the reply lacks "who_am_i".
     */
    private final Credentials mWhoAmI;
    private final String mMessage;

    @JsonCreator
    public LoginResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("who_am_i") Credentials whoAmI,
            @JsonProperty("message") String message) {
        super(uuid);
        mWhoAmI = whoAmI;
        mMessage = message;
    }

    @JsonProperty("who_am_i")
    public Credentials getWhoAmI() {
        return mWhoAmI;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }
}
