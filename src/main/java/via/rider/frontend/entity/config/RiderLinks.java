/*
 * Holds four help and legal link strings for the rider app. Each is read by the creator
 * constructor and written by an annotated getter under the same key. The fields carry no
 * annotations, so only the getters define the output names. Unknown keys are skipped, and absent
 * ones leave null.
 */
package via.rider.frontend.entity.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RiderLinks implements Serializable {
    private String mFaqLink;
    private String mPrivacyPolicyLink;
    private String mTermsOfUseLink;
    private String mSubscriptionTermsOfUseLink;

    /**
     * These parameter keys must stay identical to the getter keys, or a link read in would be
     * written back under a different name.
     */
    @JsonCreator
    public RiderLinks(@JsonProperty("faq_link") String faqLink,
                      @JsonProperty("privacy_policy_link") String privacyPolicyLink,
                      @JsonProperty("terms_of_use_link") String termsOfUseLink,
                      @JsonProperty("subscription_terms_of_use_link") String subscriptionTermsOfUseLink) {
        mFaqLink = faqLink;
        mPrivacyPolicyLink = privacyPolicyLink;
        mTermsOfUseLink = termsOfUseLink;
        mSubscriptionTermsOfUseLink = subscriptionTermsOfUseLink;
    }

    @JsonProperty("faq_link")
    public String getFaqLink() {
        return mFaqLink;
    }

    @JsonProperty("privacy_policy_link")
    public String getPrivacyPolicyLink() {
        return mPrivacyPolicyLink;
    }

    @JsonProperty("terms_of_use_link")
    public String getTermsOfUseLink() {
        return mTermsOfUseLink;
    }

    @JsonProperty("subscription_terms_of_use_link")
    public String getSubscriptionTermsOfUseLink() {
        return mSubscriptionTermsOfUseLink;
    }
}
