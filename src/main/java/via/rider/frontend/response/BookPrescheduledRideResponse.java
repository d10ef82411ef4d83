/*
 * Reply to booking a prescheduled ride, holding the request uuid and an optional pricing message.
 * Jackson passes both through the constructor, and the message is null when "pricing_message" is
 * missing.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BookPrescheduledRideResponse extends ApiResponse {

    private final String mPricingMessage;

    @JsonCreator
    public BookPrescheduledRideResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("pricing_message") String pricingMessage) {
        super(uuid);
        mPricingMessage = pricingMessage;
    }

    @JsonProperty("pricing_message")
    public String getPricingMessage() {
        return mPricingMessage;
    }
}
