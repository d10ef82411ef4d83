/*
 * Holds the server's settings for a newsfeed around drop-off: two header texts for the drop-off
 * screen, a flag for approaching drop-off and a flag for showing the newsfeed. Jackson builds it
 * through the annotated constructor and skips unknown keys. It writes the values back through the
 * annotated getters under the same snake_case keys. There are no setters, so nothing changes after
 * construction.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaboolaNewsfeedConfig implements Serializable {
    private String mDropoffHeader;
    private String mDropoffSubHeader;
    private boolean mApproachingDropoff;
    private boolean mShowTaboolaNewsfeed;

    /**
     * A missing key for either boolean leaves it false, because the parameters are primitives.
     * Missing header keys leave the strings null, so callers should null-check the texts before
     * showing them.
     */
    @JsonCreator
    public TaboolaNewsfeedConfig(@JsonProperty("dropoff_header") String dropoffHeader,
                                 @JsonProperty("dropoff_sub_header") String dropoffSubHeader,
                                 @JsonProperty("is_approaching_dropoff") boolean approachingDropoff,
                                 @JsonProperty("show_taboola_newsfeed") boolean showTaboolaNewsfeed) {
        mDropoffHeader = dropoffHeader;
        mDropoffSubHeader = dropoffSubHeader;
        mApproachingDropoff = approachingDropoff;
        mShowTaboolaNewsfeed = showTaboolaNewsfeed;
    }

    @JsonProperty("dropoff_header")
    public String getDropoffHeader() {
        return mDropoffHeader;
    }

    @JsonProperty("dropoff_sub_header")
    public String getDropoffSubHeader() {
        return mDropoffSubHeader;
    }

    @JsonProperty("is_approaching_dropoff")
    public boolean isApproachingDropoff() {
        return mApproachingDropoff;
    }

    @JsonProperty("show_taboola_newsfeed")
    public boolean isShowTaboolaNewsfeed() {
        return mShowTaboolaNewsfeed;
    }
}
