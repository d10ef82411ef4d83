package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

/** A marker the rider tapped on the map: its kind and position. */
public class MapMarker {
    private final MarkerType type;
    private final LatLng position;

    public MapMarker(MarkerType type, LatLng position) {
        this.type = type;
        this.position = position;
    }
}
