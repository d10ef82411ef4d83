package via.rider.frontend.listener;

import via.rider.frontend.error.APIError;

/**
 * Receives the typed error of a failed API call.
 */
public interface ErrorListener {
    void onErrorResponse(APIError error);
}
