/*
 * Holds a city's menu: the city id, a version number and the list of MenuEntry items. The id and
 * version are stored boxed but returned as primitives, so isValid is the check callers need before
 * reading them.
 */
package via.rider.frontend.entity.rider.menu;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

/**
 * The server-defined side menu of a city, with its version.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuMetadata implements Serializable {
    @JsonProperty("city_id")
    private Long mCityId;
    @JsonProperty("version")
    private Long mVersion;
    private List<MenuEntry> mMenuItems;

    @JsonCreator
    public MenuMetadata(@JsonProperty("city_id") Long cityId,
                        @JsonProperty("version") Long version,
                        @JsonProperty("menu_items") List<MenuEntry> menuItems) {
        mCityId = cityId;
        mVersion = version;
        mMenuItems = menuItems;
    }

    @JsonProperty("menu_items")
    public List<MenuEntry> getMenuItems() {
        return mMenuItems;
    }

    /**
     * Unboxes mCityId, so it throws NullPointerException when city_id was missing. Call it only
     * after isValid returns true.
     */
    @JsonIgnore
    public long getCityId() {
        return mCityId;
    }

    /**
     * Follows the same unboxing rule as getCityId: a null version throws, so check isValid first.
     */
    @JsonIgnore
    public long getVersion() {
        return mVersion;
    }

    /** Usable only with a city and a version to compare a newer menu against. */
    @JsonIgnore
    public boolean isValid() {
        // For example, city 5 with version 12 and an empty item list is valid, because an empty
        // list is not null. The same menu without a version is invalid.
        return mCityId != null && mVersion != null && mMenuItems != null;
    }
}
