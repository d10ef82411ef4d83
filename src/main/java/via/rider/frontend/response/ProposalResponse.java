/*
 * Binds a reply with no payload beyond the uuid given to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ProposalResponse extends ApiResponse {

    @JsonCreator
    public ProposalResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
