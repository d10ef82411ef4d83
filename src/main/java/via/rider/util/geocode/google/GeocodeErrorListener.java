/*
 * Passes a failed geocode API call on to the optional failure callback. Nothing happens when no
 * callback was given.
 */
package via.rider.util.geocode.google;

import via.rider.frontend.error.APIError;
import via.rider.frontend.listener.ErrorListener;
import via.rider.util.address.finder.geocoder.GeocodeFailureCallback;

class GeocodeErrorListener implements ErrorListener {
    final GoogleGeocoder geocoder;
    final GeocodeFailureCallback callback;

    GeocodeErrorListener(GoogleGeocoder geocoder, GeocodeFailureCallback callback) {
        this.geocoder = geocoder;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(APIError error) {
        GeocodeFailureCallback callback = this.callback;
        if (callback != null) {
            // fillInStackTrace resets the error's stack trace to this point and returns the same
            // error object.
            callback.onFailure(error.fillInStackTrace());
        }
    }
}
