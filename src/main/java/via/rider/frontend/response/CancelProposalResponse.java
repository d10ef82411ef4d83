/*
 * Reply to cancelling a proposal; it carries nothing beyond the uuid handed to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CancelProposalResponse extends ApiResponse {

    @JsonCreator
    public CancelProposalResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
