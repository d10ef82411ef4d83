/*
 * Once credentials arrive, sends a heartbeat for the map screen with the activity's city, proposal
 * and first-heartbeat flag, and wires success and error to the ride-request callbacks.
 */
package via.rider.activities;

import via.rider.listeners.ResultCallback;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.managers.RideApi;
import via.rider.model.FailureInvestigation;
import via.rider.util.BackgroundExecutor;

class MapRequestCallback implements ResultCallback<Credentials> {
    final MapActivity mapActivity;

    MapRequestCallback(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onResult(Credentials credentials) {
        // The current location is sent only while the background executor is running; otherwise
        // null goes out.
        RideApi.getInstance().sendHeartBeat(this.mapActivity, credentials, this.mapActivity.firstHeartBeat, this.mapActivity.getCityId(), BackgroundExecutor.getInstance().isRunning() ? this.mapActivity.currentLocation : null, this.mapActivity.proposalId, false, new FailureInvestigation(MapActivity.class, "sendHeartBeat"), new RideRequestSuccessCallback(this.mapActivity), new RideRequestErrorCallback(this.mapActivity));
        // Cleared right after sending, so later heartbeats go out marked as not first.
        this.mapActivity.firstHeartBeat = false;
    }
}
