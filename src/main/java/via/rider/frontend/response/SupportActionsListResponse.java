/*
 * Holds the list of support actions read from the support_actions key. Jackson builds it through
 * the constructor, and the uuid is passed to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.support.SupportAction;

public class SupportActionsListResponse extends ApiResponse {

    private final List<SupportAction> mActions;

    @JsonCreator
    public SupportActionsListResponse(@JsonProperty("uuid") String uuid,
                                      @JsonProperty("support_actions") List<SupportAction> actions) {
        super(uuid);
        // The parsed list is stored and later returned as is; it is null when the key is missing.
        mActions = actions;
    }

    /** The support actions offered to the rider, in the order shown. */
    @JsonProperty("support_actions")
    public List<SupportAction> getActions() {
        return mActions;
    }
}
