/*
 * Receives a location from the background executor and hands it to the listener on the main
 * thread, but only if monitor.finish() returns true. LocationTimeoutThread checks its monitor the
 * same way before reporting null, so the listener hears from whichever caller finish lets through.
 */
package via.rider.activities;

import android.location.Location;

import via.rider.listeners.LocationResultListener;
import via.rider.util.BackgroundExecutor;

/** Passes the location on unless the timeout answered first. */
class LocationRequestCallback implements BackgroundExecutor.LocationCallback {

    final ViaRiderActivity activity;
    final BackgroundExecutor.Monitor monitor;
    final LocationResultListener listener;

    LocationRequestCallback(ViaRiderActivity activity, BackgroundExecutor.Monitor monitor, LocationResultListener listener) {
        this.activity = activity;
        this.monitor = monitor;
        this.listener = listener;
    }

    @Override
    public void onLocationReceived(Location location) {
        if (monitor.finish()) {
            activity.runOnUiThread(() -> listener.onLocationReceived(location));
        }
    }
}
