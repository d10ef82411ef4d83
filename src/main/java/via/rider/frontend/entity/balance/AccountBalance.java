/*
 * The balance as both a display string and a numeric ride credit, plus an auto-refill flag and a
 * multi-currency message. All are read from snake_case keys through the constructor and written
 * back by the getters.
 */
package via.rider.frontend.entity.balance;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * The rider's ride credit.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountBalance implements Serializable {
    private String mBalanceAsString;
    /**
     * A boxed Long, so an absent balance_ride_credit stays null instead of becoming 0.
     */
    private Long mBalanceRideCredit;
    /**
     * A primitive, so an absent do_auto_refill reads as false. The field and the getter are
     * annotated under one key and written once.
     */
    @JsonProperty("do_auto_refill")
    private boolean mDoAutoRefill;
    private String mMultiCurrencyMessage;

    @JsonCreator
    public AccountBalance(@JsonProperty("balance_as_string") String balanceAsString,
                          @JsonProperty("balance_ride_credit") Long balanceRideCredit,
                          @JsonProperty("do_auto_refill") boolean doAutoRefill,
                          @JsonProperty("multi_currency_message") String multiCurrencyMessage) {
        mBalanceAsString = balanceAsString;
        mBalanceRideCredit = balanceRideCredit;
        mDoAutoRefill = doAutoRefill;
        mMultiCurrencyMessage = multiCurrencyMessage;
    }

    @JsonProperty("balance_as_string")
    public String getBalanceAsString() {
        return mBalanceAsString;
    }

    @JsonProperty("balance_ride_credit")
    public Long getBalanceRideCredit() {
        return mBalanceRideCredit;
    }

    @JsonProperty("multi_currency_message")
    public String getMultiCurrencyMessage() {
        return mMultiCurrencyMessage;
    }

    @JsonProperty("do_auto_refill")
    public boolean getDoAutoRefill() {
        return mDoAutoRefill;
    }
}
