/*
 * Reply to cancelling a recurring ride, holding the uuid and the server's "cancelled" flag.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CancelRecurringResponse extends ApiResponse {

    /**
     * A boxed Boolean, so an absent key stays null and can be told apart from an explicit false.
     */
    private final Boolean mCancelled;

    @JsonCreator
    public CancelRecurringResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("cancelled") Boolean cancelled) {
        super(uuid);
        mCancelled = cancelled;
    }

    @JsonProperty("cancelled")
    public Boolean getCancelled() {
        return mCancelled;
    }
}
