/*
 * Handles a location fix used for the rider's walking route to pickup. It draws the first walking
 * path when the session has a ride, then starts regular location updates.
 */
package via.rider.activities;

import android.location.Location;

import via.rider.model.FailureInvestigation;
import via.rider.util.BackgroundExecutor;
import via.rider.util.LocationUtils;

class WalkingRouteLocationListener implements BackgroundExecutor.LocationCallback {
    final MapActivity mapActivity;

    WalkingRouteLocationListener(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onLocationReceived(Location location) {
        MapActivity.log.debug("Has location for walking route");
        // This check runs for each received location, so a fix that arrives once walking routes
        // are not wanted is ignored.
        if (!mapActivity.shouldShowWalkingRoute()) return;

        // A fix that fails isLocationAccurate with a threshold of 100 is ignored entirely. The
        // received flag stays unset and location updates are not started.
        if (mapActivity.isLocationAccurate(location, 100)) {
            mapActivity.walkingRouteLocationReceived = true;

            if (mapActivity.getSessionState().getRide() != null) {
                MapActivity.log.debug("First walking path update");
                mapActivity.updateWalkingPathToPickup(
                        mapActivity.getDriverPosition(),
                        LocationUtils.toLatLng(location),
                        new FailureInvestigation(
                                WalkingRouteLocationListener.class,
                                "onShowWalkingRoute"
                        )
                );
            }

            // Updates start whenever the fix is accurate, even when the session has no ride.
            mapActivity.startLocationUpdates();
        }
    }
}
