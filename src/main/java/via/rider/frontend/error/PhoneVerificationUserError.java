/*
 * Phone-verification error built by Jackson from JSON, adding an optional illegal_phone flag to
 * the message, error and uuid values passed to TException.
 */
package via.rider.frontend.error;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PhoneVerificationUserError extends TException {

    /**
     * A boxed Boolean, so a missing illegal_phone key stays null instead of false; NON_NULL then
     * leaves the key out when serializing.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("illegal_phone")
    private Boolean mIsIllegalPhone;

    @JsonCreator
    public PhoneVerificationUserError(@JsonProperty("message") String errorMessage, @JsonProperty("error") String error,
                                      @JsonProperty("uuid") String uuid, @JsonProperty("illegal_phone") Boolean isIllegalPhone) {
        super(errorMessage, error, uuid);
        mIsIllegalPhone = isIllegalPhone;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("illegal_phone")
    public Boolean isIllegalPhone() {
        return mIsIllegalPhone;
    }
}
