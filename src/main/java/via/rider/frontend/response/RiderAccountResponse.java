/*
 * Wraps the rider account returned by the server. Jackson creates it through the annotated
 * constructor, passing uuid to ApiResponse and storing rider_account in the one final field.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.account.RiderAccount;

public class RiderAccountResponse extends ApiResponse {

    private final RiderAccount mRiderAccount;

    @JsonCreator
    public RiderAccountResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("rider_account") RiderAccount riderAccount) {
        super(uuid);
        mRiderAccount = riderAccount;
    }

    @JsonProperty("rider_account")
    public RiderAccount getRiderAccount() {
        return mRiderAccount;
    }
}
