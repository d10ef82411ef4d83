/*
 * Jackson-mapped response with three header strings, bound by the @JsonCreator constructor to
 * final fields, with the uuid passed to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Used to hold data for Spread the Love page.
 */
public class SpreadTheLoveResponse extends ApiResponse {

    /**
     * Read from buy_more_ride_credit_header; all three fields are final, so they stay as
     * deserialized.
     */
    private final String buyMoreRideCreditHeader;
    /**
     * The field and getter names add Box, but the JSON keys are spread_the_love_header and
     * spread_the_love_sub_header without it.
     */
    private final String spreadTheLoveBoxHeader;
    private final String spreadTheLoveBoxSubHeader;

    @JsonCreator
    public SpreadTheLoveResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("buy_more_ride_credit_header") String buyMoreRideCreditHeader,
            @JsonProperty("spread_the_love_header") String spreadTheLoveBoxHeader,
            @JsonProperty("spread_the_love_sub_header") String spreadTheLoveBoxSubHeader) {
        super(uuid);
        this.buyMoreRideCreditHeader = buyMoreRideCreditHeader;
        this.spreadTheLoveBoxHeader = spreadTheLoveBoxHeader;
        this.spreadTheLoveBoxSubHeader = spreadTheLoveBoxSubHeader;
    }

    /**
     * Each getter's annotation matches the key used by the constructor, so serialization keeps the
     * same names.
     */
    @JsonProperty("buy_more_ride_credit_header")
    public String getBuyMoreRideCreditHeader() {
        return buyMoreRideCreditHeader;
    }

    @JsonProperty("spread_the_love_header")
    public String getSpreadTheLoveBoxHeader() {
        return spreadTheLoveBoxHeader;
    }

    @JsonProperty("spread_the_love_sub_header")
    public String getSpreadTheLoveBoxSubHeader() {
        return spreadTheLoveBoxSubHeader;
    }
}
