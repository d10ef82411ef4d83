package via.rider.activities;

import android.location.Location;
import via.rider.controllers.map.LocationController;

/**
 * Each location update redraws the walking path on the map.
 */
class WalkingPathLocationListener implements LocationController.LocationListener {
    final MapActivity activity;

    WalkingPathLocationListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(Location location) {
        activity.refreshWalkingMap();
    }
}
