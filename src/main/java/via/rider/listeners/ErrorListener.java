/*
 * Single-method callback that hands an APIError to its implementer.
 */
package via.rider.listeners;

import via.rider.frontend.error.APIError;

/**
 * Error listener
 */

public interface ErrorListener {

    void onError(APIError apiError);
}
