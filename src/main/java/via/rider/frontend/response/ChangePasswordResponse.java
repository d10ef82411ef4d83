package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;

public class ChangePasswordResponse extends ApiResponse {

    private final Credentials mNewIdentity;

    @JsonCreator
    public ChangePasswordResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("new_identity") Credentials newIdentity) {
        super(uuid);
        mNewIdentity = newIdentity;
    }

    @JsonProperty("new_identity")
    public Credentials getNewIdentity() {
        return mNewIdentity;
    }
}
