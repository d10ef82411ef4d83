/*
 * Built by Jackson through the constructor from six keys. Each field also carries its own
 * annotation, so all six are written back, even though only message, actions and title have
 * getters.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

/**
 * A server-driven popup: message, buttons, image and title.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Popup implements Serializable {
    /**
     * Id, image URL and analytics name have no getter in this class and leave it only through
     * serialization.
     */
    @JsonProperty("id")
    private Long mId;
    @JsonProperty("message")
    private String mMessage;
    /**
     * Stored as given: null when absent, otherwise the PopupAction entries in the order of the
     * JSON array.
     */
    @JsonProperty("actions")
    private List<PopupAction> mActions;
    @JsonProperty("image_url")
    private String mImageUrl;
    @JsonProperty("title")
    private String mTitle;
    @JsonProperty("analytics_name")
    private String mAnalyticsName;

    @JsonCreator
    public Popup(@JsonProperty("id") Long id,
                 @JsonProperty("message") String message,
                 @JsonProperty("actions") List<PopupAction> actions,
                 @JsonProperty("image_url") String imageUrl,
                 @JsonProperty("title") String title,
                 @JsonProperty("analytics_name") String analyticsName) {
        mId = id;
        mMessage = message;
        mActions = actions;
        mImageUrl = imageUrl;
        mTitle = title;
        mAnalyticsName = analyticsName;
    }

    public String getMessage() {
        return mMessage;
    }

    public List<PopupAction> getActions() {
        return mActions;
    }

    public String getTitle() {
        return mTitle;
    }
}
