/*
 * Adds a header image link to a pass option. The id, title, price and currency go to
 * SubscriptionOption's constructor, which also makes this class Serializable. Jackson reads all
 * five keys through this class's own creator.
 */
package via.rider.frontend.entity.subscription;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionPurchaseOption extends SubscriptionOption {
    /**
     * Null when "header_image_url" is missing; the annotated getter writes it back under that key.
     */
    private String mHeaderImageUrl;

    /** One pass the rider can buy: the option the pass screen lists, with the menu's header image. */
    @JsonCreator
    public SubscriptionPurchaseOption(@JsonProperty("id") Long id,
                                      @JsonProperty("title") String title,
                                      @JsonProperty("amount_to_pay_in_cents") Long amountToPayInCents,
                                      @JsonProperty("currency") String currency,
                                      @JsonProperty("header_image_url") String headerImageUrl) {
        super(id, title, amountToPayInCents, currency);
        mHeaderImageUrl = headerImageUrl;
    }

    @JsonProperty("header_image_url")
    public String getHeaderImageUrl() {
        return mHeaderImageUrl;
    }
}
