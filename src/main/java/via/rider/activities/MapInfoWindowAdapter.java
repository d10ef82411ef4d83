/*
 * Supplies marker info windows for the Google map by asking the map activity to build a view for
 * each marker.
 */
package via.rider.activities;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    final MapActivity mapActivity;

    MapInfoWindowAdapter(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return mapActivity.getMarkerInfoView(marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The Maps API asks for contents only when getInfoWindow returns null. If this also
        // returns null, the default info window is used.
        return null;
    }
}
