/*
 * Pairs an action id with the item title shown for it and the TripAction that carries its
 * parameters. All three are read through the Jackson creator and written back under the same keys.
 */
package via.rider.frontend.entity.support.actions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.support.common.actions.SupportActionId;

/**
 * A help option offered during a trip.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TripSupportAction implements Serializable {
    /**
     * The "action_id" string must exactly match a SupportActionId constant name, such as
     * "OpenChat"; with Jackson's defaults any other value fails reading the object.
     */
    private SupportActionId mActionId;
    private String mItemTitle;
    private TripAction mAction;

    @JsonCreator
    public TripSupportAction(@JsonProperty("action_id") SupportActionId actionId,
                             @JsonProperty("item_title") String itemTitle,
                             @JsonProperty("action") TripAction action) {
        mActionId = actionId;
        mItemTitle = itemTitle;
        mAction = action;
    }

    @JsonProperty("action_id")
    public SupportActionId getActionId() {
        return mActionId;
    }

    @JsonProperty("item_title")
    public String getItemTitle() {
        return mItemTitle;
    }

    @JsonProperty("action")
    public TripAction getAction() {
        return mAction;
    }
}
