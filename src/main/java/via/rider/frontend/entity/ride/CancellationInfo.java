/*
 * Wraps the single fee_explanation text of a server answer, set once in the constructor and never
 * changed.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** What cancelling the ride now would cost, as the server explains it. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CancellationInfo implements Serializable {
    /**
     * Null when the answer has no fee_explanation key; the text is kept exactly as sent, and no
     * amount is parsed from it.
     */
    private final String mFeeExplanation;

    @JsonCreator
    public CancellationInfo(@JsonProperty("fee_explanation") String feeExplanation) {
        mFeeExplanation = feeExplanation;
    }

    @JsonProperty("fee_explanation")
    public String getFeeExplanation() {
        return mFeeExplanation;
    }
}
