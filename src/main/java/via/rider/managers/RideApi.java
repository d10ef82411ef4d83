package via.rider.managers;

import android.content.Context;
import android.location.Location;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import via.rider.frontend.RetryPolicy;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.model.location.Waypoint;
import via.rider.frontend.request.HeartBeatRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.model.FailureInvestigation;
import via.rider.util.DeviceInfoFactory;
import via.rider.util.Logger;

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

    private static final Logger LOG = Logger.forClass(RideApi.class);

    /**
     * A heartbeat from a ride screen: the device location (when known) is its one waypoint, sent
     * once within 10 s. The heartbeat body has no proposal field; the proposal id only goes to
     * the log.
     */
    public void sendHeartBeat(Context context, Credentials credentials, boolean isImportant, Long cityId,
                              Location location, Long proposalId, boolean isForeground,
                              FailureInvestigation failureInvestigation,
                              ResponseListener<HeartBeatResponse> listener, ErrorListener errorListener) {
        LOG.debug("heartbeat for proposal " + proposalId);
        List<Waypoint> waypoints = location == null ? null : Collections.singletonList(new Waypoint(
                new CoordinatePair(location.getLatitude(), location.getLongitude()), location.getTime() / 1000.0));
        sendHeartbeat(context, credentials, isImportant, cityId, waypoints, null, isForeground, failureInvestigation,
                10000L, null, listener, errorListener);
    }

    /** The rider's ride at the last heartbeat; null without one. */
    public RideDetails getRide() {
        HeartBeatResponse response = lastHeartBeatResponse;
        return response != null ? response.getCurrentRideDetails() : null;
    }
}
