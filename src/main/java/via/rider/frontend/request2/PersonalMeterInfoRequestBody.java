/*
 * Asks about one ride by ride id, with credentials and an account id. It extends BaseRequest,
 * which gets only the client details, so the class keeps the credentials and writes them under
 * whos_asking itself.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;

public class PersonalMeterInfoRequestBody extends BaseRequest {

    /**
     * Boxed, so ride_id and account_id may both be null when their keys are missing.
     */
    private final Long mRideId;
    private final Credentials mCredentials;
    private final Long mAccountId;

    @JsonCreator
    public PersonalMeterInfoRequestBody(
            @JsonProperty("ride_id") Long rideId,
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("account_id") Long accountId) {
        super(clientDetails);
        mRideId = rideId;
        mCredentials = whosAsking;
        mAccountId = accountId;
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
