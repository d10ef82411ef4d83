package via.rider.activities;

import com.google.android.gms.maps.model.LatLng;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.util.location.geocoding.AddressFormatter;

/**
 * Names a position picked inside a service polygon: the label of the polygon, or the current address outside one (or in one without a label).
 */
class MapAddressCallback implements AddressFormatter {
    final MapActivity activity;

    MapAddressCallback(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public String format(LatLng location) {
        ServicePolygon zone = activity.getServicePolygonAtCamera();
        return zone != null && zone.getLabel() != null ? zone.getLabel() : activity.getCurrentAddress();
    }
}
