/*
 * Holds the meter value and its currency as plain strings from JSON, read in the constructor and
 * written back under the same keys.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * The running fare of a shared-taxi ride.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonalMeter implements Serializable {
    /**
     * Kept as text, so no number parsing or rounding happens here; callers get exactly the string
     * the server sent.
     */
    private String mMeter;
    private String mCurrency;

    @JsonCreator
    public PersonalMeter(@JsonProperty("meter") String meter,
                         @JsonProperty("currency") String currency) {
        mMeter = meter;
        mCurrency = currency;
    }

    @JsonProperty("meter")
    public String getMeter() {
        return mMeter;
    }

    @JsonProperty("currency")
    public String getCurrency() {
        return mCurrency;
    }
}
