package via.rider.managers;

import android.content.Context;

import java.util.List;

import via.rider.frontend.RetryPolicy;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.location.Waypoint;
import via.rider.frontend.request.HeartBeatRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.model.FailureInvestigation;
import via.rider.util.DeviceInfoFactory;

/** The ride calls the screens share. */
public final class RideApi {

    private static final RideApi INSTANCE = new RideApi();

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
                isForeground, timeoutMillis, listener, errorListener)
                .setFailureInvestigation(failureInvestigation)
                .setRetryPolicy(retryPolicy)
                .send();
    }
}
