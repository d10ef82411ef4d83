/*
 * Describes one service zone: id, label, a list of boundary points and two display flags. Jackson
 * reads everything through the creator constructor. The point list and the walking-map flag are
 * written through their annotated fields, and the rest through annotated getters.
 * getGoogleTypLatLngList turns the stored CoordinatePairs into Google Maps LatLng points for
 * drawing and is left out of the JSON.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A zone of the service area, drawn on the map.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServicePolygon implements Serializable {
    private Long mId;
    private String mLabel;
    @JsonProperty("polygon")
    private List<CoordinatePair> mPolygon;
    /**
     * This flag and mShowWalkingMap are primitives, so a missing manual_whitelist_selection or
     * show_walking_map key gives false.
     */
    private boolean mManualWhitelistSelection;
    @JsonProperty("show_walking_map")
    private boolean mShowWalkingMap;

    @JsonCreator
    public ServicePolygon(@JsonProperty("id") Long id,
                          @JsonProperty("label") String label,
                          @JsonProperty("polygon") List<CoordinatePair> polygon,
                          @JsonProperty("manual_whitelist_selection") boolean manualWhitelistSelection,
                          @JsonProperty("show_walking_map") boolean showWalkingMap) {
        mId = id;
        mLabel = label;
        mPolygon = polygon;
        mManualWhitelistSelection = manualWhitelistSelection;
        mShowWalkingMap = showWalkingMap;
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("label")
    public String getLabel() {
        return mLabel;
    }

    @JsonProperty("manual_whitelist_selection")
    public boolean isManualWhitelistSelection() {
        return mManualWhitelistSelection;
    }

    /** The polygon as map points (empty when the server sent none). */
    @JsonIgnore
    public List<LatLng> getGoogleTypLatLngList() {
        // A fresh list is built on each call, so callers may change it without touching the stored
        // points. A polygon of three pairs yields three LatLng in the same order.
        List<LatLng> points = new ArrayList<>();
        if (mPolygon != null) {
            for (CoordinatePair pair : mPolygon) {
                points.add(pair.getGoogleStyleLatLng());
            }
        }
        return points;
    }

    public boolean showWalkingMap() {
        return mShowWalkingMap;
    }
}
