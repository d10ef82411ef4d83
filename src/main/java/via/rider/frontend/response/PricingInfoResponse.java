package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PricingInfoResponse extends ApiResponse {

    private final String mCurrency;
    private final String mPricingType;

    @JsonCreator
    public PricingInfoResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("currency") String currency,
            @JsonProperty("pricing_type") String pricingType) {
        super(uuid);
        mCurrency = currency;
        mPricingType = pricingType;
    }

    @JsonProperty("currency")
    public String getCurrency() {
        return mCurrency;
    }

    @JsonProperty("pricing_type")
    public String getPricingType() {
        return mPricingType;
    }
}
