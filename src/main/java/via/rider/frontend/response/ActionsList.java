/*
 * Holds the TripSupportAction list sent under support_actions_list, plus the call uuid of
 * ApiResponse. Despite its name, it is a response class, not a list.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import via.rider.frontend.entity.support.actions.TripSupportAction;

public class ActionsList extends ApiResponse {

    /**
     * Stored as given, not copied.
     */
    private final List<TripSupportAction> mSupportActionsList;

    @JsonCreator
    public ActionsList(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("support_actions_list") List<TripSupportAction> supportActionsList) {
        super(uuid);
        mSupportActionsList = supportActionsList;
    }

    @JsonProperty("support_actions_list")
    public List<TripSupportAction> getSupportActionsList() {
        return mSupportActionsList;
    }
}
