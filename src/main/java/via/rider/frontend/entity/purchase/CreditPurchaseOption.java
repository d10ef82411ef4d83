/*
 * Carries one credit package as Jackson reads it from JSON. The constructor takes every key by its
 * snake_case name, and each getter writes the same name back, so reading and then writing keeps
 * the same set of keys. Nothing here checks, converts or compares the amounts.
 */
package via.rider.frontend.entity.purchase;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * A ride-credit package: what it costs and what it grants, in cents.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreditPurchaseOption implements Serializable {
    private Long mId;
    /**
     * Both amounts are whole cents in a boxed Integer and are null when their key is missing, so
     * callers must check before unboxing. For example, a pay value of 1000 with a granted value of
     * 1200 means 10.00 paid for 12.00 of credit, in the unit named by mCurrency.
     */
    private Integer mAmountToPayInCents;
    private Integer mAmountGrantedInCents;
    private String mCurrency;
    private String mOptionConfirmation;

    @JsonCreator
    public CreditPurchaseOption(@JsonProperty("id") Long id,
                                @JsonProperty("amount_to_pay_in_cents") Integer amountToPayInCents,
                                @JsonProperty("amount_granted_in_cents") Integer amountGrantedInCents,
                                @JsonProperty("currency") String currency,
                                @JsonProperty("option_confirmation") String optionConfirmation) {
        mId = id;
        mAmountToPayInCents = amountToPayInCents;
        mAmountGrantedInCents = amountGrantedInCents;
        mCurrency = currency;
        mOptionConfirmation = optionConfirmation;
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("amount_to_pay_in_cents")
    public Integer getAmountToPayInCents() {
        return mAmountToPayInCents;
    }

    @JsonProperty("amount_granted_in_cents")
    public Integer getAmountGrantedInCents() {
        return mAmountGrantedInCents;
    }

    @JsonProperty("currency")
    public String getCurrency() {
        return mCurrency;
    }

    @JsonProperty("option_confirmation")
    public String getOptionConfirmation() {
        return mOptionConfirmation;
    }
}
