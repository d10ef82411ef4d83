/*
 * Binds the reply to a purchase, made of the rider's account and a message, both set once by the
 * Jackson constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.account.RiderAccount;

public class PurchaseResponse extends ApiResponse {

    private final RiderAccount mAccount;
    private final String mMessage;

    @JsonCreator
    public PurchaseResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("account") RiderAccount account,
            @JsonProperty("message") String message) {
        super(uuid);
        mAccount = account;
        mMessage = message;
    }

    /**
     * Null when the key is absent; this class does not check it.
     */
    @JsonProperty("account")
    public RiderAccount getAccount() {
        return mAccount;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }
}
