package via.rider.activities;

import android.location.Location;
import com.google.android.gms.maps.model.LatLng;
import via.rider.model.MarkerType;
import via.rider.util.BackgroundExecutor;

/**
 * Sets the address from the current location once it is known, and the pickup while there is none.
 */
class CurrentLocationCallback implements BackgroundExecutor.LocationCallback {
    final MapActivity activity;

    CurrentLocationCallback(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationReceived(Location location) {
        if (location != null) {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            if (activity.pickupLatLng == null) { // no pickup yet (e.g. a ride link's trip): the rider's position is it
                activity.setMarkerLocation(position, MarkerType.PICKUP);
            }
            activity.setAddressByLocation(position);
        }
    }
}
