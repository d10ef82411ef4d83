package via.rider.activities;

import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.HeartBeatResponse;

/**
 * Hands each heartbeat response to the activity, which then tells the ride listeners.
 */
class HeartbeatCallback implements ResponseListener<HeartBeatResponse> {
    final MapActivity activity;

    HeartbeatCallback(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(HeartBeatResponse response) {
        activity.processHeartbeat(response, activity.forceHeartbeatUpdate);
    }
}
