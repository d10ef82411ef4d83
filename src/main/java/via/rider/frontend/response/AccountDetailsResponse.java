/*
 * Wraps one RiderAccount under the account key, with the call uuid stored by ApiResponse. Jackson
 * sets both once through the constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.account.RiderAccount;

public class AccountDetailsResponse extends ApiResponse {

    private final RiderAccount mAccount;

    @JsonCreator
    public AccountDetailsResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("account") RiderAccount account) {
        super(uuid);
        mAccount = account;
    }

    @JsonProperty("account")
    public RiderAccount getAccount() {
        return mAccount;
    }
}
