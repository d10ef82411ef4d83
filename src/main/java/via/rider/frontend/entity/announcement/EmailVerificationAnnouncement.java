/*
 * Server announcement read from announcement_id, title, body and buttons, and written back under
 * the same keys through the getters. isValid is the only check it offers on its content.
 */
package via.rider.frontend.entity.announcement;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

/**
 * A message from the server with its buttons, shown as a dialog (e.g. asking to verify the email).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailVerificationAnnouncement implements Serializable {
    private String mAnnouncementId;
    private String mTitle;
    private String mBody;
    /**
     * Kept in JSON order, and null rather than empty when buttons is absent.
     */
    private List<AnnouncementButton> mButtons;

    @JsonCreator
    public EmailVerificationAnnouncement(@JsonProperty("announcement_id") String announcementId,
                                         @JsonProperty("title") String title,
                                         @JsonProperty("body") String body,
                                         @JsonProperty("buttons") List<AnnouncementButton> buttons) {
        mAnnouncementId = announcementId;
        mTitle = title;
        mBody = body;
        mButtons = buttons;
    }

    @JsonProperty("announcement_id")
    public String getAnnouncementId() {
        return mAnnouncementId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("body")
    public String getBody() {
        return mBody;
    }

    @JsonProperty("buttons")
    public List<AnnouncementButton> getButtons() {
        return mButtons;
    }

    /** Worth showing only with a body to show. */
    @JsonIgnore
    public boolean isValid() {
        // JsonIgnore on this method keeps valid out of the written JSON. Example: a body that is
        // null or "" gives false, while a body of only spaces gives true.
        return mBody != null && !mBody.isEmpty();
    }
}
