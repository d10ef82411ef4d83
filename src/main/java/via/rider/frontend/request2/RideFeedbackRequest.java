package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.RideContext;

public class RideFeedbackRequest extends BaseRequest {

    private final Credentials mCredentials;
    private final Long mAccountId;
    private final RideContext mRideContext;

    @JsonCreator
    public RideFeedbackRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("account_id") Long accountId,
            @JsonProperty("ride_context") RideContext rideContext,
            @JsonProperty("client_details") AddressLookup clientDetails) {
        super(clientDetails);
        mCredentials = whosAsking;
        mAccountId = accountId;
        mRideContext = rideContext;
    }

    @JsonProperty("whos_asking")
    public Credentials getCredentials() {
        return mCredentials;
    }

    @JsonProperty("account_id")
    public Long getAccountId() {
        return mAccountId;
    }

    @JsonProperty("ride_context")
    public RideContext getRideContext() {
        return mRideContext;
    }
}
