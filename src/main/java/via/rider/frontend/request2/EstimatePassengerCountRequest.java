/*
 * Sends a passenger count for a ride together with credentials and an account id. Unlike the
 * city-scoped requests, it extends BaseRequest, which receives only the client details. The class
 * keeps the credentials itself and has no city id.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;

public class EstimatePassengerCountRequest extends BaseRequest {

    /**
     * Primitive int, so a missing passenger_count gives 0. No range check is done here.
     */
    private final int mPassengerCount;
    private final Long mRideId;
    /**
     * Stored here and written under whos_asking by its own getter, because BaseRequest is given
     * only the client details.
     */
    private final Credentials mCredentials;
    private final Long mAccountId;

    @JsonCreator
    public EstimatePassengerCountRequest(
            @JsonProperty("passenger_count") int passengerCount,
            @JsonProperty("ride_id") Long rideId,
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("account_id") Long accountId,
            @JsonProperty("client_details") AddressLookup clientDetails) {
        // Only the client details go up to the base class; the other four values live in this
        // class's fields.
        super(clientDetails);
        mPassengerCount = passengerCount;
        mRideId = rideId;
        mCredentials = whosAsking;
        mAccountId = accountId;
    }

    @JsonProperty("passenger_count")
    public int getPassengerCount() {
        return mPassengerCount;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }

    @JsonProperty("whos_asking")
    public Credentials getCredentials() {
        return mCredentials;
    }

    @JsonProperty("account_id")
    public Long getAccountId() {
        return mAccountId;
    }
}
