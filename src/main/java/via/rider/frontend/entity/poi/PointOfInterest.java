package via.rider.frontend.entity.poi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.location.CoordinatePair;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PointOfInterest implements Serializable {
    @JsonProperty("id")
    private String mId;
    @JsonProperty("title")
    private String mTitle;
    @JsonProperty("latlng")
    private CoordinatePair mLatlng;

    @JsonCreator
    public PointOfInterest(@JsonProperty("id") String id,
                           @JsonProperty("title") String title,
                           @JsonProperty("latlng") CoordinatePair latlng) {
        mId = id;
        mTitle = title;
        mLatlng = latlng;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public CoordinatePair getLatlng() {
        return mLatlng;
    }
}
