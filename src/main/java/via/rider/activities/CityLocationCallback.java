/*
 * Looks up the rider's city once a location request completes. The received location is used when
 * there is one; otherwise the activity's current location is used. Either way the fetch is handed
 * to the activity's fetchCityIfOnline on the main thread, along with the caller's load callback
 * and failure tag.
 */
package via.rider.activities;

import android.location.Location;

import via.rider.listeners.CityLoadCallback;
import via.rider.model.FailureInvestigation;
import via.rider.util.BackgroundExecutor;
import via.rider.util.LocationUtils;

/** With the location (or, lacking one, the stored city's or default centre) the city is looked up. */
class CityLocationCallback implements BackgroundExecutor.LocationCallback {

    final ViaRiderActivity activity;
    final CityLoadCallback callback;
    final FailureInvestigation failureInvestigation;

    CityLocationCallback(ViaRiderActivity activity, CityLoadCallback callback, FailureInvestigation failureInvestigation) {
        this.activity = activity;
        this.callback = callback;
        this.failureInvestigation = failureInvestigation;
    }

    @Override
    public void onLocationReceived(Location location) {
        // runOnUiThread moves the fetch to the main thread whatever thread delivers the location,
        // so fetchCityIfOnline can touch views.
        activity.runOnUiThread(() -> activity.fetchCityIfOnline(
                location != null ? LocationUtils.toCoordinatePair(location) : activity.getCurrentLocation(),
                callback, failureInvestigation));
    }
}
