/*
 * Carries a single URL nested under a trip action's parameters, read from and written back to
 * "url"; it is null when that key is missing.
 */
package via.rider.frontend.entity.support.actions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EnrichmentData implements Serializable {
    private String mUrl;

    @JsonCreator
    public EnrichmentData(@JsonProperty("url") String url) {
        mUrl = url;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }
}
