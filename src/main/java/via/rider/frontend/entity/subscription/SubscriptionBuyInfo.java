/*
 * Holds the auto-renew texts for buying a pass: a header, an internal header, a subheader and a
 * confirmation text. Jackson fills all four through the creator, and the annotated getters write
 * them back under the same keys, so a serialized instance reads back into the same values. Unknown
 * keys are ignored.
 */
package via.rider.frontend.entity.subscription;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionBuyInfo implements Serializable {
    private String mAutoRenewHeader;
    private String mAutoRenewHeaderInternal;
    private String mAutoRenewSubheader;
    private String mAutoRenewConfirmationText;

    /**
     * A key missing from the JSON gives null for that text; the constructor neither checks nor
     * defaults any of them.
     */
    @JsonCreator
    public SubscriptionBuyInfo(@JsonProperty("auto_renew_header") String autoRenewHeader,
                               @JsonProperty("auto_renew_header_internal") String autoRenewHeaderInternal,
                               @JsonProperty("auto_renew_subheader") String autoRenewSubheader,
                               @JsonProperty("auto_renew_confirmation_text") String autoRenewConfirmationText) {
        mAutoRenewHeader = autoRenewHeader;
        mAutoRenewHeaderInternal = autoRenewHeaderInternal;
        mAutoRenewSubheader = autoRenewSubheader;
        mAutoRenewConfirmationText = autoRenewConfirmationText;
    }

    @JsonProperty("auto_renew_header")
    public String getAutoRenewHeader() {
        return mAutoRenewHeader;
    }

    @JsonProperty("auto_renew_header_internal")
    public String getAutoRenewHeaderInternal() {
        return mAutoRenewHeaderInternal;
    }

    @JsonProperty("auto_renew_subheader")
    public String getAutoRenewSubheader() {
        return mAutoRenewSubheader;
    }

    @JsonProperty("auto_renew_confirmation_text")
    public String getAutoRenewConfirmationText() {
        return mAutoRenewConfirmationText;
    }
}
