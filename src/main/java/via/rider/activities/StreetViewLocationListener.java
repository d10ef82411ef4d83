/*
 * For each received location, hands a SendHeartBeatCallback to the street-view activity's read1,
 * and the Credentials that read1 returns trigger a heartbeat for that location.
 */
package via.rider.activities;

import android.location.Location;

import via.rider.util.BackgroundExecutor;

class StreetViewLocationListener implements BackgroundExecutor.LocationCallback {
    final StreetViewActivity activity;

    StreetViewLocationListener(StreetViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationReceived(Location location) {
        activity.read1(new SendHeartBeatCallback(this, location));
    }
}
