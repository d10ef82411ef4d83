package via.rider.frontend.entity.general;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedConfig implements Serializable {
    @JsonProperty("show_taboola_newsfeed")
    private boolean mShowTaboolaNewsfeed;

    @JsonCreator
    public FeedConfig(@JsonProperty("show_taboola_newsfeed") boolean showTaboolaNewsfeed) {
        mShowTaboolaNewsfeed = showTaboolaNewsfeed;
    }

    @JsonProperty("show_taboola_newsfeed")
    public boolean isShowTaboolaNewsfeed() {
        return mShowTaboolaNewsfeed;
    }
}
