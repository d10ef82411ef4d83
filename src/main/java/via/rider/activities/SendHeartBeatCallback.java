/*
 * Once credentials arrive, sends one heartbeat for the location given at construction, using the
 * street-view activity as context and its city id.
 */
package via.rider.activities;

import android.location.Location;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.listeners.ResultCallback;
import via.rider.managers.RideApi;
import via.rider.model.FailureInvestigation;

class SendHeartBeatCallback implements ResultCallback<Credentials> {
    final StreetViewLocationListener parent;
    final Location location;

    SendHeartBeatCallback(StreetViewLocationListener parent, Location location) {
        this.parent = parent;
        this.location = location;
    }

    @Override
    public void onResult(Credentials credentials) {
        // The response and error handlers are given this callback, which lets them reach the
        // location and the parent listener.
        RideApi.getInstance().sendHeartBeat(
                parent.activity, credentials, true, parent.activity.getCityId(), location, null, false,
                new FailureInvestigation(StreetViewActivity.class, "sendHeartBeat"),
                new HeartBeatResponseHandler(this), new HeartBeatErrorHandler(this));
    }
}
