/*
 * Describes one pass on offer: its id, title, price and currency, filled by Jackson through the
 * creator. SubscriptionPurchaseOption extends it and passes these four keys up through super, so
 * both classes read the same JSON names.
 */
package via.rider.frontend.entity.subscription;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionOption implements Serializable {
    @JsonProperty("id")
    private Long mId;
    @JsonProperty("title")
    private String mTitle;
    /**
     * The price as a whole number in the unit the key names; nothing here converts it or applies
     * the currency, and it is null when the key is missing.
     */
    private Long mAmountToPayInCents;
    @JsonProperty("currency")
    private String mCurrency;

    @JsonCreator
    public SubscriptionOption(@JsonProperty("id") Long id,
                              @JsonProperty("title") String title,
                              @JsonProperty("amount_to_pay_in_cents") Long amountToPayInCents,
                              @JsonProperty("currency") String currency) {
        mId = id;
        mTitle = title;
        mAmountToPayInCents = amountToPayInCents;
        mCurrency = currency;
    }

    public Long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCurrency() {
        return mCurrency;
    }

    @JsonProperty("amount_to_pay_in_cents")
    public Long getAmountToPayInCents() {
        return mAmountToPayInCents;
    }
}
