/*
 * Gives the drop-off marker controller the map activity's drop-off position. The value is read
 * from the activity's field on every call, not captured once.
 */
package via.rider.activities;

import com.google.android.gms.maps.model.LatLng;

import via.rider.controllers.map.DropoffMarkerController;

class MapLocationProvider implements DropoffMarkerController.LocationProvider {
    final MapActivity mapActivity;

    MapLocationProvider(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public LatLng getLocation() {
        return mapActivity.dropoffLatLng;
    }
}
