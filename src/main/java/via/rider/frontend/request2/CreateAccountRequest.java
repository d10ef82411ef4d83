/*
 * Pairs an AccountCreationRequest with a CoordinatePair origin on top of the shared credentials,
 * city and client details. Jackson builds both from the account and origin keys, and the getters
 * write them back under those names.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.account.AccountCreationRequest;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.model.address.AddressLookup;

public class CreateAccountRequest extends CityScopedRequest {

    private final AccountCreationRequest mAccount;
    private final CoordinatePair mOrigin;

    @JsonCreator
    public CreateAccountRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("account") AccountCreationRequest account,
            @JsonProperty("origin") CoordinatePair origin) {
        // Both objects are kept as the references passed in, not copied, so changes made to them
        // later show up in this request.
        super(whosAsking, cityId, clientDetails);
        mAccount = account;
        mOrigin = origin;
    }

    @JsonProperty("account")
    public AccountCreationRequest getAccount() {
        return mAccount;
    }

    @JsonProperty("origin")
    public CoordinatePair getOrigin() {
        return mOrigin;
    }
}
