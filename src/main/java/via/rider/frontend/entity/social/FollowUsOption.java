/*
 * Pairs a name with a link for one follow-us entry. The plain getters getName and getUrl match the
 * annotated field names, so Jackson sees a single name property and a single url property.
 */
package via.rider.frontend.entity.social;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowUsOption implements Serializable {
    @JsonProperty("name")
    private String mName;
    @JsonProperty("url")
    private String mUrl;

    @JsonCreator
    public FollowUsOption(@JsonProperty("name") String name,
                          @JsonProperty("url") String url) {
        mName = name;
        mUrl = url;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }
}
