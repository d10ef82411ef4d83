/*
 * Describes a point of interest shown on the map: id, title, coordinates, texts, kind, two
 * colours, what choosing it as the dropoff does, and a walking time. Eight of these come in
 * through the annotated constructor. Jackson sets the dropoff action and walking time directly on
 * their fields after construction. There are no setters, so all values stay as read.
 */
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

    @JsonProperty("description")
    private String mDescription;
    @JsonProperty("short_description")
    private String mShortDescription;
    @JsonProperty("poi_type")
    private PoiType mPoiType;
    /**
     * Both colours are kept exactly as the server sends them; nothing here parses or validates
     * them.
     */
    @JsonProperty("main_color")
    private String mMainColor;
    @JsonProperty("secondary_color")
    private String mSecondaryColor;
    /** What choosing it as the dropoff does, e.g. "public_transit_timetable" for a stop. */
    @JsonProperty("action_on_dropoff_tap")
    private String mActionOnDropoffTap;
    /**
     * Not a constructor argument, so a response without it leaves the primitive at 0, which cannot
     * be told apart from a real zero.
     */
    @JsonProperty("walking_time_to_wlp")
    private long mWalkingTimeToWlp;

    @JsonCreator
    public PointOfInterest(@JsonProperty("id") String id,
                           @JsonProperty("title") String title,
                           @JsonProperty("latlng") CoordinatePair latlng,
                           @JsonProperty("description") String description,
                           @JsonProperty("short_description") String shortDescription,
                           @JsonProperty("poi_type") PoiType poiType,
                           @JsonProperty("main_color") String mainColor,
                           @JsonProperty("secondary_color") String secondaryColor) {
        mId = id;
        mTitle = title;
        mLatlng = latlng;
        mDescription = description;
        mShortDescription = shortDescription;
        mPoiType = poiType;
        mMainColor = mainColor;
        mSecondaryColor = secondaryColor;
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

    public String getDescription() {
        return mDescription;
    }

    public String getShortDescription() {
        return mShortDescription;
    }

    /** The kind of place, which picks its map icon. */
    public PoiType getPoiType() {
        return mPoiType;
    }

    public String getMainColor() {
        return mMainColor;
    }

    public String getSecondaryColor() {
        return mSecondaryColor;
    }

    public String getActionOnDropoffTap() {
        return mActionOnDropoffTap;
    }

    public long getWalkingTimeToWlp() {
        return mWalkingTimeToWlp;
    }
}
