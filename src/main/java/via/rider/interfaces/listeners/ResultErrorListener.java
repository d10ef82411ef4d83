package via.rider.interfaces.listeners;

import via.rider.frontend.error.APIError;
import via.rider.frontend.response.CancelRideResponse;

/** The outcome of cancelling a ride: its result, or the call's error. */
public interface ResultErrorListener {
    void onResult(CancelRideResponse response);

    void onResultError(APIError error);
}
