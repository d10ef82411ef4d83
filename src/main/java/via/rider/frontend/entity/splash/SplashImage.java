/*
 * Describes a splash image as an image link plus a DateRange for its expiry. Both are read through
 * the creator constructor and written back through the annotated getters. Either stays null when
 * its key is missing, so callers should check before loading the image or comparing dates.
 */
package via.rider.frontend.entity.splash;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.data.common.DateRange;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SplashImage implements Serializable {
    private String mImageUrl;
    private DateRange mExpirationDateRange;

    @JsonCreator
    public SplashImage(@JsonProperty("image_url") String imageUrl,
                       @JsonProperty("expiration_date_range") DateRange expirationDateRange) {
        mImageUrl = imageUrl;
        mExpirationDateRange = expirationDateRange;
    }

    @JsonProperty("image_url")
    public String getImageUrl() {
        return mImageUrl;
    }

    @JsonProperty("expiration_date_range")
    public DateRange getExpirationDateRange() {
        return mExpirationDateRange;
    }
}
