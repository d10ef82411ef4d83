/*
 * Reply to boarding a ride. The constructor reads only the uuid, and the optional announcement is
 * filled afterwards through its annotated setter, so it stays null when the JSON has no
 * "announcement" key.
 */
package via.rider.frontend.response;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BoardRideResponse extends ApiResponse {

    @JsonCreator
    public BoardRideResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }

    /**
     * Not final because Jackson assigns it through setAnnouncement after construction.
     */
    private EmailVerificationAnnouncement announcement;

    /** The announcement the server shows on boarding (e.g. to verify the email); null when none. */
    @JsonProperty("announcement")
    public EmailVerificationAnnouncement getAnnouncement() {
        return announcement;
    }

    @JsonProperty("announcement")
    public void setAnnouncement(EmailVerificationAnnouncement announcement) {
        this.announcement = announcement;
    }
}
