/*
 * Reply to fetching a proposal; only the uuid is read and passed to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GetProposalResponse extends ApiResponse {

    @JsonCreator
    public GetProposalResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
