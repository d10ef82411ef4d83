package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** The boarding pass a heartbeat carries once the van is near: what to show, and whether to pop it up. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BoardingPass implements Serializable {
    private final String mTitle;
    private final String mMessage;
    private final Boolean mPopUpDisplay;

    @JsonCreator
    public BoardingPass(@JsonProperty("title") String title,
                        @JsonProperty("message") String message,
                        @JsonProperty("pop_up_display") Boolean popUpDisplay) {
        mTitle = title;
        mMessage = message;
        mPopUpDisplay = popUpDisplay;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    /** Whether the app should pop the pass up; null when the server did not say. */
    public Boolean popUpDisplay() {
        return mPopUpDisplay;
    }
}
