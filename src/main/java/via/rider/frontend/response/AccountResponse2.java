package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.account.RiderAccount;

public class AccountResponse2 extends ApiResponse {

    private final int mWaiveSurchargeThreshold;
    private final RiderAccount mRiderAccount;

    @JsonCreator
    public AccountResponse2(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("waive_surcharge_threshold") int waiveSurchargeThreshold,
            @JsonProperty("rider_account") RiderAccount riderAccount) {
        super(uuid);
        mWaiveSurchargeThreshold = waiveSurchargeThreshold;
        mRiderAccount = riderAccount;
    }

    @JsonProperty("rider_account")
    public RiderAccount getRiderAccount() {
        return mRiderAccount;
    }

    @JsonProperty("waive_surcharge_threshold")
    public int getWaiveSurchargeThreshold() {
        return mWaiveSurchargeThreshold;
    }
}
