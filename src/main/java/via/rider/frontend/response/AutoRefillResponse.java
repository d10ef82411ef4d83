/*
 * Returns a RiderAccount and a message string for an auto-refill call, plus the call uuid of
 * ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.account.RiderAccount;

public class AutoRefillResponse extends ApiResponse {

    private final RiderAccount mRiderAccount;
    /**
     * Passed through as sent; null when message is absent.
     */
    private final String mMessage;

    @JsonCreator
    public AutoRefillResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("rider_account") RiderAccount riderAccount,
            @JsonProperty("message") String message) {
        super(uuid);
        mRiderAccount = riderAccount;
        mMessage = message;
    }

    @JsonProperty("rider_account")
    public RiderAccount getRiderAccount() {
        return mRiderAccount;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }
}
