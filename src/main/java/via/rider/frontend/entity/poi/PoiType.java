package via.rider.frontend.entity.poi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * A kind of point of interest and the size of its map icon.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PoiType implements Serializable {
    @JsonProperty("name")
    private String mName;
    private int mIconWidth;
    private int mIconHeight;

    @JsonCreator
    public PoiType(@JsonProperty("name") String name,
                   @JsonProperty("icon_width") int iconWidth,
                   @JsonProperty("icon_height") int iconHeight) {
        mName = name;
        mIconWidth = iconWidth;
        mIconHeight = iconHeight;
    }

    @JsonProperty("icon_width")
    public int getIconWidth() {
        return mIconWidth;
    }

    @JsonProperty("icon_height")
    public int getIconHeight() {
        return mIconHeight;
    }

    /** The icon the point's popup shows (tinted with the point's main colour). */
    public int getPopupIconResId() {
        return viavan.rider.R.drawable.ic_poi_popup;
    }

    /** The round background behind the popup's icon (tinted with the point's second colour). */
    public Integer getPopupIconBgResId() {
        return viavan.rider.R.drawable.bg_poi_popup_icon;
    }
}
