/*
 * One button of an announcement: its label, the action taken when pressed, and the data that
 * action needs. All are read through the constructor and written through the getters.
 */
package via.rider.frontend.entity.announcement;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnnouncementButton implements Serializable {
    private String mLabel;
    /**
     * Parsed by ButtonAction name. With default Jackson settings, a name outside that enum fails
     * the parse of the whole announcement.
     */
    private ButtonAction mAction;
    private ActionData mActionData;

    @JsonCreator
    public AnnouncementButton(@JsonProperty("label") String label,
                              @JsonProperty("action") ButtonAction action,
                              @JsonProperty("action_data") ActionData actionData) {
        mLabel = label;
        mAction = action;
        mActionData = actionData;
    }

    @JsonProperty("label")
    public String getLabel() {
        return mLabel;
    }

    @JsonProperty("action")
    public ButtonAction getAction() {
        return mAction;
    }

    @JsonProperty("action_data")
    public ActionData getActionData() {
        return mActionData;
    }
}
