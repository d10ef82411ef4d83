package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.ride.RideDetails;

public class AcceptProposalResponse extends ApiResponse {

    private final String mAcceptProposalMessage;
    private final RideDetails rideDetails;

    @JsonCreator
    public AcceptProposalResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("accept_proposal_message") String acceptProposalMessage,
            @JsonProperty("ride_details") RideDetails rideDetails) {
        super(uuid);
        mAcceptProposalMessage = acceptProposalMessage;
        this.rideDetails = rideDetails;
    }

    @JsonProperty("accept_proposal_message")
    public String getAcceptProposalMessage() {
        return mAcceptProposalMessage;
    }

    /** The booked ride; null when the server sent none. */
    @JsonProperty("ride_details")
    public RideDetails getRideDetails() {
        return rideDetails;
    }
}
