/*
 * Holds the action view's title and its big icon. The icon arrives as a plain string:
 * SupportIcon's single-string creator wraps it, and its @JsonValue name writes it back.
 * SupportIcon.getIconResId maps that name through SupportIconSet and gives 0 for any name but
 * "accident".
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.support.enums.icons.SupportIcon;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SupportActionParameters implements Serializable {
    private String mActionViewTitle;
    private SupportIcon mSupportActionBigIcon;

    @JsonCreator
    public SupportActionParameters(@JsonProperty("action_view_title") String actionViewTitle,
                                   @JsonProperty("support_action_big_icon") SupportIcon supportActionBigIcon) {
        mActionViewTitle = actionViewTitle;
        mSupportActionBigIcon = supportActionBigIcon;
    }

    @JsonProperty("action_view_title")
    public String getActionViewTitle() {
        return mActionViewTitle;
    }

    @JsonProperty("support_action_big_icon")
    public SupportIcon getSupportActionBigIcon() {
        return mSupportActionBigIcon;
    }
}
