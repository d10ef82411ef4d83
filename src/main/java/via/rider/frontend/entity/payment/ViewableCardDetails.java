/*
 * Holds the parts of a saved card that may be displayed: its last four digits, and whether it is a
 * commuter benefit card or limited to corporate use. Jackson fills all three through the annotated
 * constructor. A missing flag reads as false, and missing digits as null.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * What may be shown of a stored card.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ViewableCardDetails implements Serializable {
    /**
     * Kept as a string, so leading zeros such as "0042" survive.
     */
    private String mLastFourDigits;
    private boolean mCommuterBenefit;
    private boolean mCorporateOnly;

    @JsonCreator
    public ViewableCardDetails(@JsonProperty("last_four_digits") String lastFourDigits,
                               @JsonProperty("is_commuter_benefit") boolean commuterBenefit,
                               @JsonProperty("is_corporate_only") boolean corporateOnly) {
        mLastFourDigits = lastFourDigits;
        mCommuterBenefit = commuterBenefit;
        mCorporateOnly = corporateOnly;
    }

    @JsonProperty("last_four_digits")
    public String getLastFourDigits() {
        return mLastFourDigits;
    }

    @JsonProperty("is_commuter_benefit")
    public boolean isCommuterBenefit() {
        return mCommuterBenefit;
    }

    @JsonProperty("is_corporate_only")
    public boolean isCorporateOnly() {
        return mCorporateOnly;
    }
}
