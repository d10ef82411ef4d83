package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AccountResponse2 extends ApiResponse {

    private final int mWaiveSurchargeThreshold;

    @JsonCreator
    public AccountResponse2(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("waive_surcharge_threshold") int waiveSurchargeThreshold) {
        super(uuid);
        mWaiveSurchargeThreshold = waiveSurchargeThreshold;
    }

    @JsonProperty("waive_surcharge_threshold")
    public int getWaiveSurchargeThreshold() {
        return mWaiveSurchargeThreshold;
    }
}
