package via.rider.listeners;

import via.rider.frontend.error.APIError;
import via.rider.frontend.response.CancelRideResponse;

/**
 * Cancel ride result and error listener
 */
public interface CancelRideResultListener {

    /**
     * Receives the cancel-ride response on success; onError carries failures instead.
     */
    void onResult(CancelRideResponse cancelRideResponse);

    void onError(APIError apiError);
}
