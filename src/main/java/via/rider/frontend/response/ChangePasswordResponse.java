/*
 * Reply to a password change, carrying new identity credentials and a message for the rider
 * alongside the uuid.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;

public class ChangePasswordResponse extends ApiResponse {

    /**
     * The credentials sent under "new_identity", set once in the constructor; null if the server
     * omits them.
     */
    private final Credentials mNewIdentity;
    private final String mMessage;

    @JsonCreator
    public ChangePasswordResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("new_identity") Credentials newIdentity,
            @JsonProperty("message") String message) {
        super(uuid);
        mNewIdentity = newIdentity;
        mMessage = message;
    }

    @JsonProperty("new_identity")
    public Credentials getNewIdentity() {
        return mNewIdentity;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }
}
