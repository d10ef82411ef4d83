/*
 * Holds the values a trip help action may need: a masked phone number, a help center link, a
 * category id, a chat account key and nested enrichment data with its own URL. Jackson fills them
 * all through the creator, and the annotated getters write them back under the same keys. Any key
 * may be missing, which leaves that value null.
 */
package via.rider.frontend.entity.support.actions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TripActionParameters implements Serializable {
    private String mMaskedPhone;
    private String mHelpCenterUrl;
    private String mCategoryId;
    /**
     * Read from and written to "chat_account_key"; the annotations fix that JSON name, so renaming
     * this field or its getter does not change it.
     */
    private String mZopimChatAccountKey;
    private EnrichmentData mEnrichmentData;

    @JsonCreator
    public TripActionParameters(@JsonProperty("masked_phone") String maskedPhone,
                                @JsonProperty("help_center_url") String helpCenterUrl,
                                @JsonProperty("category_id") String categoryId,
                                @JsonProperty("chat_account_key") String zopimChatAccountKey,
                                @JsonProperty("enrichment_data") EnrichmentData enrichmentData) {
        mMaskedPhone = maskedPhone;
        mHelpCenterUrl = helpCenterUrl;
        mCategoryId = categoryId;
        mZopimChatAccountKey = zopimChatAccountKey;
        mEnrichmentData = enrichmentData;
    }

    @JsonProperty("masked_phone")
    public String getMaskedPhone() {
        return mMaskedPhone;
    }

    @JsonProperty("help_center_url")
    public String getHelpCenterUrl() {
        return mHelpCenterUrl;
    }

    @JsonProperty("category_id")
    public String getCategoryId() {
        return mCategoryId;
    }

    @JsonProperty("chat_account_key")
    public String getZopimChatAccountKey() {
        return mZopimChatAccountKey;
    }

    @JsonProperty("enrichment_data")
    public EnrichmentData getEnrichmentData() {
        return mEnrichmentData;
    }
}
