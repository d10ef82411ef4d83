package via.rider.frontend.entity.poi;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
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

    /** The kind's map icon: the drawable ic_poi_<name> where the app has one, else the plain POI icon. */
    @JsonIgnore
    public int getIconResId() {
        return drawable("ic_poi_", viavan.rider.R.drawable.ic_poi);
    }

    /** The background drawn under the icon: bg_poi_<name>, else the plain one. */
    @JsonIgnore
    public int getIconBgResId() {
        return drawable("bg_poi_", viavan.rider.R.drawable.bg_poi);
    }

    private int drawable(String prefix, int fallback) {
        android.content.Context context = via.rider.ViaRiderApplication.getInstance();
        int id = mName == null ? 0 : context.getResources().getIdentifier(prefix + mName.toLowerCase(java.util.Locale.ROOT), "drawable", context.getPackageName());
        return id != 0 ? id : fallback;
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
