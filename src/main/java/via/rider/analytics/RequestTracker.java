/*
 * Each public method passes a request name and either a response, meaning success, or an error,
 * meaning failure, to track. track builds an attribute map and logs a single event named
 * "request_" plus that name, such as "request_book_ride".
 */
package via.rider.analytics;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.frontend.error.APIError;
import via.rider.frontend.response.ApiResponse;
import via.rider.util.Analytics;

/** Reports the outcome of the map screen's ride requests (booking, cancelling, heartbeat) to analytics. */
public class RequestTracker {

    public void trackBookRide(ApiResponse response) {
        track("book_ride", response, null);
    }

    public void trackBookRideError(APIError error) {
        track("book_ride", null, error);
    }

    public void trackCancelRide(ApiResponse response) {
        track("cancel_ride", response, null);
    }

    public void trackCancelRideError(APIError error) {
        track("cancel_ride", null, error);
    }

    public void trackCancellationFee(ApiResponse response) {
        track("cancellation_fee", response, null);
    }

    public void trackCancellationFeeError(APIError error) {
        track("cancellation_fee", null, error);
    }

    public void trackHeartbeatError(APIError error) {
        track("heartbeat", null, error);
    }

    private void track(String request, ApiResponse response, APIError error) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("request", request);
        // The result depends only on whether an error is present, so a call with a null response
        // and no error still counts as "success".
        attributes.put("result", error == null ? "success" : "failure");
        // Only success calls pass a response, so the uuid attribute appears only on success
        // events, and only when the response carries one.
        if (response != null && response.getUUID() != null) {
            attributes.put("uuid", response.getUUID());
        }
        if (error != null) {
            attributes.put("error_type", error.getClass().getSimpleName());
            // String.valueOf turns a null message into the text "null", so no attribute value is
            // ever null.
            attributes.put("error_message", String.valueOf(error.getMessage()));
        }
        Analytics.logEventWithAttributes("request_" + request, MParticle.EventType.Other, attributes);
    }
}
