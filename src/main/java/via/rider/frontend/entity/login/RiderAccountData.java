/*
 * Holds the answer of the web login page in up to three optional parts: an existing account, a new
 * account and a login error. Each part is read by the creator and written by an annotated getter.
 */
package via.rider.frontend.entity.login;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.general.LoginErrorResponse;

/**
 * What the web login page returns: an existing account, a new one, or an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RiderAccountData implements Serializable {
    private ExistingRiderAccount mExistingRiderAccount;
    private NewRiderAccount mNewRiderAccount;
    private LoginErrorResponse mError;

    /**
     * Nothing here makes the parts exclusive. Any absent key leaves its part null, so callers must
     * test each getter and decide which one wins if several are set.
     */
    @JsonCreator
    public RiderAccountData(@JsonProperty("existing_rider_account") ExistingRiderAccount existingRiderAccount,
                            @JsonProperty("new_rider_account") NewRiderAccount newRiderAccount,
                            @JsonProperty("error") LoginErrorResponse error) {
        mExistingRiderAccount = existingRiderAccount;
        mNewRiderAccount = newRiderAccount;
        mError = error;
    }

    @JsonProperty("existing_rider_account")
    public ExistingRiderAccount getExistingRiderAccount() {
        return mExistingRiderAccount;
    }

    @JsonProperty("new_rider_account")
    public NewRiderAccount getNewRiderAccount() {
        return mNewRiderAccount;
    }

    @JsonProperty("error")
    public LoginErrorResponse getError() {
        return mError;
    }
}
