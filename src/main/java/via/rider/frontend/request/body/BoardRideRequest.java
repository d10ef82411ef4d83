/*
 * Body naming a ride and an account, with the caller's credentials. It extends the plain
 * BaseRequest rather than the city-scoped one, so it sends no city_id and keeps whos_asking in its
 * own field and getter.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request2.BaseRequest;

public class BoardRideRequest extends BaseRequest {

    private final Credentials mCredentials;
    private final Long mRideId;
    private final Long mAccountId;

    @JsonCreator
    public BoardRideRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("ride_id") Long rideId,
            @JsonProperty("account_id") Long accountId,
            @JsonProperty("client_details") AddressLookup clientDetails) {
        // Only client details go to the base; the credentials are stored in this class instead.
        super(clientDetails);
        mCredentials = whosAsking;
        mRideId = rideId;
        mAccountId = accountId;
    }

    @JsonProperty("whos_asking")
    public Credentials getCredentials() {
        return mCredentials;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }

    @JsonProperty("account_id")
    public Long getAccountId() {
        return mAccountId;
    }
}
