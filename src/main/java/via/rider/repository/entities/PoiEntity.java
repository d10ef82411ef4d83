/*
 * Holds one point of interest as a Room row keyed by poiId. Room reads and writes the private
 * fields through the getter and setter pairs. PoiType goes through StationTypeConverter. The
 * favourite, on-map and manually-selected flags are stored under the fixed column names
 * isFavorite, isOnMap and isManuallySelected, which the PoiDao queries filter on. Latitude and
 * longitude are stored as plain doubles and turned into a maps LatLng on demand.
 */
package via.rider.repository.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.android.gms.maps.model.LatLng;

import via.rider.frontend.entity.poi.PoiType;
import via.rider.repository.convertors.StationTypeConverter;

/** A point of interest kept for the map: a station or stop, with its colours, link and walking time. */
@Entity
@TypeConverters(StationTypeConverter.class)
public class PoiEntity {

    private String title;

    private double latitude;

    private double longitude;

    private String description;

    /**
     * The favourites LiveData query sorts by this column.
     */
    private String shortDescription;

    /**
     * Starts as "" so that a new entity always has a non-null key. Two entities left with "" share
     * one key, and a REPLACE insert of the second overwrites the first.
     */
    @PrimaryKey
    @NonNull
    private String poiId = "";

    private String detailedIdentifier;

    /**
     * The fixed column name keeps the stored column stable if the field is renamed. The value is
     * stored through StationTypeConverter.
     */
    @ColumnInfo(name = "mPoiType")
    private PoiType poiType;

    /**
     * PoiDao queries name this column directly; changing it breaks getFavoritePoiList and
     * getFavoritePoiListAsync.
     */
    @ColumnInfo(name = "isFavorite")
    private boolean favorite;

    /**
     * Also named directly by the getMapPoiList queries in PoiDao.
     */
    @ColumnInfo(name = "isOnMap")
    private boolean onMap;

    /**
     * The fixed name keeps the stored column stable if the field is renamed.
     */
    @ColumnInfo(name = "isManuallySelected")
    private boolean manuallySelected;

    private String mainColor;

    private String secondaryColor;

    private String linkTitle;

    private String linkUrl;

    private long walkingTimeToWlp;

    private String actionOnDropoffTap;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(@NonNull String poiId) {
        this.poiId = poiId;
    }

    public String getDetailedIdentifier() {
        return detailedIdentifier;
    }

    public void setDetailedIdentifier(String detailedIdentifier) {
        this.detailedIdentifier = detailedIdentifier;
    }

    public PoiType getPoiType() {
        return poiType;
    }

    public void setPoiType(PoiType poiType) {
        this.poiType = poiType;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isOnMap() {
        return onMap;
    }

    public void setOnMap(boolean onMap) {
        this.onMap = onMap;
    }

    public boolean isManuallySelected() {
        return manuallySelected;
    }

    public void setManuallySelected(boolean manuallySelected) {
        this.manuallySelected = manuallySelected;
    }

    public String getMainColor() {
        return mainColor;
    }

    public void setMainColor(String mainColor) {
        this.mainColor = mainColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public long getWalkingTimeToWlp() {
        return walkingTimeToWlp;
    }

    public void setWalkingTimeToWlp(long walkingTimeToWlp) {
        this.walkingTimeToWlp = walkingTimeToWlp;
    }

    public String getActionOnDropoffTap() {
        return actionOnDropoffTap;
    }

    public void setActionOnDropoffTap(String actionOnDropoffTap) {
        this.actionOnDropoffTap = actionOnDropoffTap;
    }

    /**
     * Builds a new LatLng on each call. The maps LatLng clamps latitude to -90..90 and wraps
     * longitude into -180..180, so a stored longitude of 190 comes back as -170.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    /**
     * Same value as getLatLng.
     */
    public LatLng getLocation() {
        return getLatLng();
    }
}
