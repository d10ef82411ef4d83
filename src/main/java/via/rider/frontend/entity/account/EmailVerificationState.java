/*
 * Whether the rider's email is verified, plus a warning title, read from state and warning_title.
 */
package via.rider.frontend.entity.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailVerificationState implements Serializable {
    /**
     * Jackson maps state by enum name. With default settings, any value other than VERIFIED or
     * NOT_VERIFIED fails the whole parse, while a missing state gives null.
     */
    private EmailVerificationStatus mState;
    private String mWarningTitle;

    @JsonCreator
    public EmailVerificationState(@JsonProperty("state") EmailVerificationStatus state,
                                  @JsonProperty("warning_title") String warningTitle) {
        mState = state;
        mWarningTitle = warningTitle;
    }

    @JsonProperty("state")
    public EmailVerificationStatus getState() {
        return mState;
    }

    @JsonProperty("warning_title")
    public String getWarningTitle() {
        return mWarningTitle;
    }
}
