/*
 * Carries the texts, image link and terms link of the rider's current pass, as the server sends
 * them. Jackson builds it through the six-string creator and then sets the auto-renew flag
 * separately, because that key is not a creator parameter. The getters return the values
 * unchanged, and unknown keys are ignored.
 */
package via.rider.frontend.entity.subscription;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * The rider's current pass (subscription).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActiveSubscription implements Serializable {
    private String mTitle;
    private String mInfo;
    private String mExpirationTerm;
    private String mHeaderImageUrl;
    private String mTermsStr;
    private String mTermsLink;

    /**
     * Every creator key is optional: a key absent from the JSON reaches its parameter as null, so
     * any of these getters may return null.
     */
    @JsonCreator
    public ActiveSubscription(@JsonProperty("title") String title,
                              @JsonProperty("info") String info,
                              @JsonProperty("expiration_term") String expirationTerm,
                              @JsonProperty("header_image_url") String headerImageUrl,
                              @JsonProperty("terms_str") String termsStr,
                              @JsonProperty("terms_link") String termsLink) {
        mTitle = title;
        mInfo = info;
        mExpirationTerm = expirationTerm;
        mHeaderImageUrl = headerImageUrl;
        mTermsStr = termsStr;
        mTermsLink = termsLink;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("info")
    public String getInfo() {
        return mInfo;
    }

    @JsonProperty("expiration_term")
    public String getExpirationTerm() {
        return mExpirationTerm;
    }

    @JsonProperty("header_image_url")
    public String getHeaderImageUrl() {
        return mHeaderImageUrl;
    }

    @JsonProperty("terms_str")
    public String getTermsStr() {
        return mTermsStr;
    }

    @JsonProperty("terms_link")
    public String getTermsLink() {
        return mTermsLink;
    }

    /**
     * Jackson sets this through the field's annotation after the constructor has run; when the key
     * is absent it keeps the primitive default, false.
     */
    @JsonProperty("auto_renew")
    private boolean mAutoRenew;

    /** Whether the pass renews by itself when its term ends. */
    public boolean isAutoRenew() {
        return mAutoRenew;
    }
}
