/*
 * Holds the auto-refill texts that Jackson reads from a JSON answer. Two of them arrive through
 * the annotated constructor, and the header is set straight into its field afterwards. All three
 * are read back through getters.
 */
package via.rider.frontend.entity.purchase;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyRidesInfo implements Serializable {
    private String mAutorefillSubHeader;
    private String mAutorefillConfirmationText;

    @JsonCreator
    public BuyRidesInfo(@JsonProperty("autorefill_sub_header") String autorefillSubHeader,
                        @JsonProperty("autorefill_confirmation_text") String autorefillConfirmationText) {
        mAutorefillSubHeader = autorefillSubHeader;
        mAutorefillConfirmationText = autorefillConfirmationText;
    }

    @JsonProperty("autorefill_sub_header")
    public String getAutorefillSubHeader() {
        return mAutorefillSubHeader;
    }

    @JsonProperty("autorefill_confirmation_text")
    public String getAutorefillConfirmationText() {
        return mAutorefillConfirmationText;
    }

    /**
     * This field is not a constructor argument, so Jackson fills the private field by reflection
     * after the constructor has run. It stays null when the autorefill_header key is absent.
     */
    @JsonProperty("autorefill_header")
    private String mAutorefillHeader;

    /** The auto-refill section's title. */
    public String getAutorefillHeader() {
        return mAutorefillHeader;
    }
}
