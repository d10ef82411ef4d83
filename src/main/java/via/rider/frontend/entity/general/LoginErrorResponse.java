/*
 * Holds the body of a failed login, whose single payload is an EmailVerificationAnnouncement under
 * the announcement key.
 */
package via.rider.frontend.entity.general;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginErrorResponse implements Serializable {
    /**
     * This field is unannotated: the creator reads it and the annotated getter writes it, so both
     * must keep the key announcement.
     */
    private EmailVerificationAnnouncement mAnnouncement;

    @JsonCreator
    public LoginErrorResponse(@JsonProperty("announcement") EmailVerificationAnnouncement announcement) {
        mAnnouncement = announcement;
    }

    @JsonProperty("announcement")
    public EmailVerificationAnnouncement getAnnouncement() {
        return mAnnouncement;
    }
}
