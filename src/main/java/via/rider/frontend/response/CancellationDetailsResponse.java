/*
 * Reply with cancellation details. The constructor takes only the uuid, and Jackson then writes
 * the "cancellation" object straight into the private field by reflection.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import via.rider.frontend.entity.ride.CancellationInfo;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CancellationDetailsResponse extends ApiResponse {

    @JsonCreator
    public CancellationDetailsResponse(
            @JsonProperty("uuid") String uuid) {
        super(uuid);
    }

    /**
     * Left non-final so that field injection can set it after construction.
     */
    @JsonProperty("cancellation")
    private CancellationInfo mCancellation;

    /** The cost of cancelling now; null when the server gives none. */
    public CancellationInfo getCancellation() {
        return mCancellation;
    }
}
