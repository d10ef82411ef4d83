/*
 * Describes one menu item as read from JSON: a type string, a label, an icon link, whether the
 * icon may be tinted, and the attached action data. The creator constructor sets every field once.
 * Getters annotated with the same keys expose them, so the item round-trips unchanged.
 */
package via.rider.frontend.entity.rider.menu;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.announcement.ActionData;

/**
 * One item of the server-defined side menu.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuEntry implements Serializable {
    private String mType;
    private String mLabel;
    private String mIconUrl;
    private boolean mTintable;
    private ActionData mActionData;

    /**
     * A missing is_tintable key gives false, because the parameter is a primitive. The string
     * fields and the action data stay null when absent, so callers should check them before use.
     */
    @JsonCreator
    public MenuEntry(@JsonProperty("type") String type,
                     @JsonProperty("label") String label,
                     @JsonProperty("icon_url") String iconUrl,
                     @JsonProperty("is_tintable") boolean tintable,
                     @JsonProperty("action_data") ActionData actionData) {
        mType = type;
        mLabel = label;
        mIconUrl = iconUrl;
        mTintable = tintable;
        mActionData = actionData;
    }

    @JsonProperty("type")
    public String getType() {
        return mType;
    }

    @JsonProperty("label")
    public String getLabel() {
        return mLabel;
    }

    @JsonProperty("icon_url")
    public String getIconUrl() {
        return mIconUrl;
    }

    @JsonProperty("is_tintable")
    public boolean isTintable() {
        return mTintable;
    }

    @JsonProperty("action_data")
    public ActionData getActionData() {
        return mActionData;
    }
}
