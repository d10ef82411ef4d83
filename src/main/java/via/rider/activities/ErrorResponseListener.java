/*
 * Error listener tied to a BaseMapActivity whose onErrorResponse has an empty body, so API errors
 * passed to it cause no action.
 */
package via.rider.activities;

import via.rider.frontend.error.APIError;
import via.rider.frontend.listener.ErrorListener;

class ErrorResponseListener implements ErrorListener {
    final BaseMapActivity owner;

    ErrorResponseListener(BaseMapActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(APIError error) {
    }
}
