/*
 * Reports a change in passenger count for a ride, carrying both the old and the new count with
 * credentials and an account id. It extends BaseRequest, which gets only the client details, so
 * credentials are kept and written under whos_asking here. For example, old 2 and new 3 go out as
 * old_passenger_count 2 and new_passenger_count 3.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;

public class PassengerCountUpdateRequestBody extends BaseRequest {

    /**
     * Both counts are primitive ints, so a missing key gives 0. Nothing here checks that they
     * differ or are positive.
     */
    private final int mOldPassengerCount;
    private final int mNewPassengerCount;
    private final Long mRideId;
    private final Credentials mCredentials;
    private final Long mAccountId;

    @JsonCreator
    public PassengerCountUpdateRequestBody(
            @JsonProperty("old_passenger_count") int oldPassengerCount,
            @JsonProperty("new_passenger_count") int newPassengerCount,
            @JsonProperty("ride_id") Long rideId,
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("account_id") Long accountId,
            @JsonProperty("client_details") AddressLookup clientDetails) {
        // Only the client details go up to the base class; the other five values stay in this
        // class's fields.
        super(clientDetails);
        mOldPassengerCount = oldPassengerCount;
        mNewPassengerCount = newPassengerCount;
        mRideId = rideId;
        mCredentials = whosAsking;
        mAccountId = accountId;
    }

    @JsonProperty("old_passenger_count")
    public int getOldPassengerCount() {
        return mOldPassengerCount;
    }

    @JsonProperty("new_passenger_count")
    public int getNewPassengerCount() {
        return mNewPassengerCount;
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
