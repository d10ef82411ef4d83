package via.rider.activities;

import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.HeartBeatResponse;

/**
 * Hands the heartbeat response of a ride request to the activity.
 */
class RideRequestSuccessCallback implements ResponseListener<HeartBeatResponse> {
    final MapActivity activity;

    RideRequestSuccessCallback(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(HeartBeatResponse response) {
        activity.handleHeartBeatResponse(response);
    }
}
