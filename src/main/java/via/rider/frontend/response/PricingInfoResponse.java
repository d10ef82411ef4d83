package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The city's pricing: its type (a server name of PricingType), currency and how the current scheme
 * changes the base price.
 */
public class PricingInfoResponse extends ApiResponse {

    private final String mCurrency;
    private final String mPricingType;
    private final Scheme mScheme;

    @JsonCreator
    public PricingInfoResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("currency") String currency,
            @JsonProperty("pricing_type") String pricingType,
            @JsonProperty("scheme") Scheme scheme) {
        super(uuid);
        mCurrency = currency;
        mPricingType = pricingType;
        mScheme = scheme;
    }

    @JsonProperty("currency")
    public String getCurrency() {
        return mCurrency;
    }

    @JsonProperty("pricing_type")
    public String getPricingType() {
        return mPricingType;
    }

    @JsonProperty("scheme")
    public Scheme getScheme() {
        return mScheme;
    }

    /**
     * The price change of the scheme: "increase" or "decrease", by an amount in cents.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Scheme {
        private final long mPriceChangeCents;
        private final String mPriceChangeType;

        @JsonCreator
        public Scheme(@JsonProperty("price_change_cents") long priceChangeCents,
                      @JsonProperty("price_change_type") String priceChangeType) {
            mPriceChangeCents = priceChangeCents;
            mPriceChangeType = priceChangeType;
        }

        @JsonProperty("price_change_cents")
        public long getPriceChangeCents() {
            return mPriceChangeCents;
        }

        @JsonProperty("price_change_type")
        public String getPriceChangeType() {
            return mPriceChangeType;
        }

        @JsonProperty("base_price_cents")
        private long mBasePriceCents;
        @JsonProperty("first_extra_price_multiplier")
        private float mFirstExtraPriceMultiplier;
        @JsonProperty("second_extra_price_multiplier")
        private float mSecondExtraPriceMultiplier;
        @JsonProperty("third_extra_price_multiplier")
        private float mThirdExtraPriceMultiplier;

        /** The price of a ride for one passenger, in cents. */
        public long getBasePriceCents() {
            return mBasePriceCents;
        }

        /** What the second, third and fourth passenger each add, as parts of the base price. */
        public float getFirstExtraPriceMultiplier() {
            return mFirstExtraPriceMultiplier;
        }

        public float getSecondExtraPriceMultiplier() {
            return mSecondExtraPriceMultiplier;
        }

        public float getThirdExtraPriceMultiplier() {
            return mThirdExtraPriceMultiplier;
        }
    }
}
