package via.rider.activities;

import android.location.Location;
import com.google.android.gms.maps.model.LatLng;
import via.rider.util.BackgroundExecutor;

/**
 * Sets the address from the current location once it is known.
 */
class CurrentLocationCallback implements BackgroundExecutor.LocationCallback {
    final MapActivity activity;

    CurrentLocationCallback(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationReceived(Location location) {
        if (location != null) {
            activity.setAddressByLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }
}
