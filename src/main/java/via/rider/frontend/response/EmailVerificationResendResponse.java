/*
 * Reply to resending the verification e-mail. The creator takes only the uuid, and Jackson
 * afterwards sets the state field from "email_verification_state" by reflection.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import via.rider.frontend.entity.account.EmailVerificationState;
import com.fasterxml.jackson.annotation.JsonProperty;

public class EmailVerificationResendResponse extends ApiResponse {

    @JsonCreator
    public EmailVerificationResendResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }

    /**
     * Non-final so field injection can reach it; null when the key is absent.
     */
    @JsonProperty("email_verification_state")
    private EmailVerificationState mEmailVerificationState;

    /** The rider's e-mail verification after the resend. */
    public EmailVerificationState getEmailVerificationState() {
        return mEmailVerificationState;
    }
}
