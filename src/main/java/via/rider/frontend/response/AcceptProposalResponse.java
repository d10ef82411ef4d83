package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AcceptProposalResponse extends ApiResponse {

    private final String mAcceptProposalMessage;

    @JsonCreator
    public AcceptProposalResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("accept_proposal_message") String acceptProposalMessage) {
        super(uuid);
        mAcceptProposalMessage = acceptProposalMessage;
    }

    @JsonProperty("accept_proposal_message")
    public String getAcceptProposalMessage() {
        return mAcceptProposalMessage;
    }
}
