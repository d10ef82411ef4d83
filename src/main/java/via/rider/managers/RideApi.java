package via.rider.managers;

import android.content.Context;

import java.util.List;
import java.util.UUID;

import via.rider.frontend.RetryPolicy;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.model.location.Waypoint;
import via.rider.frontend.request.HeartBeatRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.model.FailureInvestigation;
import via.rider.util.DeviceInfoFactory;

/** The ride calls the screens share. */
public final class RideApi {

    private static final RideApi INSTANCE = new RideApi();

    private final String sessionId = UUID.randomUUID().toString();
    private volatile HeartBeatResponse lastHeartBeatResponse;
    private volatile long lastHeartbeatTime;

    private RideApi() {
    }

    public static RideApi getInstance() {
        return INSTANCE;
    }

    /** Tells the backend the rider is here and learns the state of the rider's ride. */
    public void sendHeartbeat(Context context, Credentials credentials, boolean isImportant, Long cityId,
                              List<Waypoint> waypoints, Integer batteryPercent, boolean isForeground,
                              FailureInvestigation failureInvestigation, long timeoutMillis, RetryPolicy retryPolicy,
                              ResponseListener<HeartBeatResponse> listener, ErrorListener errorListener) {
        new HeartBeatRequest(credentials, isImportant, cityId, waypoints,
                new DeviceInfoFactory(context).createRequestInfo(), credentials.getId(), batteryPercent,
                isForeground, timeoutMillis, response -> {
                    lastHeartBeatResponse = response;
                    lastHeartbeatTime = System.currentTimeMillis();
                    listener.onResponse(response);
                }, errorListener)
                .setFailureInvestigation(failureInvestigation)
                .setRetryPolicy(retryPolicy)
                .send();
    }

    /** The answer of the last heartbeat, null before the first one. */
    public HeartBeatResponse getLastHeartBeatResponse() {
        return lastHeartBeatResponse;
    }

    /** When the last heartbeat was answered (epoch millis, 0 before the first). */
    public long getLastHeartbeatTime() {
        return lastHeartbeatTime;
    }

    /** The status of the rider's ride at the last heartbeat; null without a ride. */
    public RideStatus getRideStatus() {
        HeartBeatResponse response = lastHeartBeatResponse;
        RideDetails details = response != null ? response.getCurrentRideDetails() : null;
        return details != null ? details.getRideStatus() : null;
    }

    public RideStatus getStatus() {
        return getRideStatus();
    }

    /** Identifies this run of the app in the analytics. */
    public String getSessionId() {
        return sessionId;
    }
}
