/*
 * Callback that receives a CancellationDetailsResponse result or an APIError.
 */
package via.rider.listeners;

import via.rider.frontend.error.APIError;
import via.rider.frontend.response.CancellationDetailsResponse;

public interface TripListener {
    void onResult(CancellationDetailsResponse cancellationDetailsResponse);


    void onError(APIError apiError);
}
