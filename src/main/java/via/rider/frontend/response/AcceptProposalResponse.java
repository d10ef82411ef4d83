/*
 * Holds the answer to accepting a proposal: a message, the resulting RideDetails and the
 * RideSupplier, on top of the call uuid kept by ApiResponse. Jackson fills it through the
 * annotated constructor, and because the fields are final it cannot change after that.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideSupplier;

public class AcceptProposalResponse extends ApiResponse {

    private final String mAcceptProposalMessage;
    /**
     * Unlike its neighbours, this field has no m prefix, which is why the constructor assigns it
     * through this.
     */
    private final RideDetails rideDetails;
    private final RideSupplier mRideSupplier;

    @JsonCreator
    public AcceptProposalResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("accept_proposal_message") String acceptProposalMessage,
            @JsonProperty("ride_details") RideDetails rideDetails,
            @JsonProperty("ride_supplier") RideSupplier rideSupplier) {
        super(uuid);
        mAcceptProposalMessage = acceptProposalMessage;
        this.rideDetails = rideDetails;
        mRideSupplier = rideSupplier;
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

    /** The service that takes the booked ride. */
    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return mRideSupplier;
    }
}
