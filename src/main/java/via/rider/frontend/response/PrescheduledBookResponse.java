package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PrescheduledBookResponse extends ApiResponse {

    private final Long mPickupStartTimestamp;
    private final Long mPickupEndTimestamp;
    private final Long mDropoffStartTimestamp;
    private final Long mDropoffEndTimestamp;
    private final String mTitle;
    private final String mResponseMessage;
    private final String mPricingMessage;
    private final String mResponseButtonText;

    @JsonCreator
    public PrescheduledBookResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("pickup_start_timestamp") Long pickupStartTimestamp,
            @JsonProperty("pickup_end_timestamp") Long pickupEndTimestamp,
            @JsonProperty("dropoff_start_timestamp") Long dropoffStartTimestamp,
            @JsonProperty("dropoff_end_timestamp") Long dropoffEndTimestamp,
            @JsonProperty("title") String title,
            @JsonProperty("response_message") String responseMessage,
            @JsonProperty("pricing_message") String pricingMessage,
            @JsonProperty("response_button_text") String responseButtonText) {
        super(uuid);
        mPickupStartTimestamp = pickupStartTimestamp;
        mPickupEndTimestamp = pickupEndTimestamp;
        mDropoffStartTimestamp = dropoffStartTimestamp;
        mDropoffEndTimestamp = dropoffEndTimestamp;
        mTitle = title;
        mResponseMessage = responseMessage;
        mPricingMessage = pricingMessage;
        mResponseButtonText = responseButtonText;
    }

    @JsonProperty("pickup_start_timestamp")
    public Long getPickupStartTimestamp() {
        return mPickupStartTimestamp;
    }

    @JsonProperty("pickup_end_timestamp")
    public Long getPickupEndTimestamp() {
        return mPickupEndTimestamp;
    }

    @JsonProperty("dropoff_start_timestamp")
    public Long getDropoffStartTimestamp() {
        return mDropoffStartTimestamp;
    }

    @JsonProperty("dropoff_end_timestamp")
    public Long getDropoffEndTimestamp() {
        return mDropoffEndTimestamp;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("response_message")
    public String getResponseMessage() {
        return mResponseMessage;
    }

    @JsonProperty("pricing_message")
    public String getPricingMessage() {
        return mPricingMessage;
    }

    @JsonProperty("response_button_text")
    public String getResponseButtonText() {
        return mResponseButtonText;
    }
}
