package via.rider.activities;

import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.listener.ErrorListener;

/**
 * A failed ride-request heartbeat: an auth error signs the rider out, any other is logged and the next heartbeat retries.
 */
class RideRequestErrorCallback implements ErrorListener {
    final MapActivity activity;

    RideRequestErrorCallback(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(APIError error) {
        if (error instanceof AuthError) {
            AuthErrorHandler.handle(activity, (AuthError) error);
        } else {
            MapActivity.log.error("ride request heartbeat failed", error);
        }
    }
}
