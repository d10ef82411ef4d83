package via.rider.frontend.entity.subscription;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionPurchaseOption implements Serializable {
    @JsonProperty("title")
    private String mTitle;
    private String mHeaderImageUrl;

    @JsonCreator
    public SubscriptionPurchaseOption(@JsonProperty("title") String title,
                                      @JsonProperty("header_image_url") String headerImageUrl) {
        mTitle = title;
        mHeaderImageUrl = headerImageUrl;
    }

    @JsonProperty("header_image_url")
    public String getHeaderImageUrl() {
        return mHeaderImageUrl;
    }
}
