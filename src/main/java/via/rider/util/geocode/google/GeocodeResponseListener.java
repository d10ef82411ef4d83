/*
 * Handles a reverse geocode answer for one request. When a status is present, it is logged with
 * the formatted address. An OK status is wrapped in a GeocodeResult for the success callback. Any
 * other status, including a missing one, may start a fallback geocode and is then reported as an
 * exception to the optional failure callback.
 */
package via.rider.util.geocode.google;

import via.rider.frontend.entity.geocode.GeocodeStatus;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.GeocodeResponse;
import via.rider.model.AddressEntity;
import via.rider.util.address.finder.AddressRequest;
import via.rider.util.address.finder.GeocodeResult;
import via.rider.util.address.finder.geocoder.GeocodeCallback;
import via.rider.util.address.finder.geocoder.GeocodeFailureCallback;

class GeocodeResponseListener implements ResponseListener<GeocodeResponse> {
    final GoogleGeocoder geocoder;
    final AddressRequest request;
    final GeocodeCallback callback;
    final GeocodeFailureCallback errorCallback;

    GeocodeResponseListener(GoogleGeocoder geocoder, AddressRequest request, GeocodeCallback callback, GeocodeFailureCallback errorCallback) {
        this.geocoder = geocoder;
        this.request = request;
        this.callback = callback;
        this.errorCallback = errorCallback;
    }

    @Override
    public void onResponse(GeocodeResponse response) {
        // Answers to a request that is no longer the geocoder's current one are dropped before any
        // logging or callback.
        if (!geocoder.isRequestCurrent(request)) {
            return;
        }

        GeocodeStatus status = response.getStatus();
        // The log line shows "null" in place of the address when the response has no address
        // entity.
        if (status != null) {
            AddressEntity addressEntity = response.getAddressEntity();
            if (addressEntity != null) {
                GoogleGeocoder.logger().info("GoogleAddressFinder Result " + status.name() + ": " + addressEntity.getFormattedAddress());
            } else {
                GoogleGeocoder.logger().info("GoogleAddressFinder Result " + status.name() + ": null");
            }
        }

        // A null status is not OK, so it takes the failure branch and becomes a null-status
        // exception.
        if (status == GeocodeStatus.OK) {
            GeocodeResult result = new GeocodeResult(response);
            callback.onGeocodeResult(result);
        } else {
            // The fallback runs only when the request carries a fallback address. It passes the
            // geocoder's fallback request, this request and the same success callback.
            if (request.getFallbackAddress() != null) {
                geocoder.geocodeWithFallback(geocoder.getFallbackRequest(), request, callback);
            }

            // This runs even when a fallback was just started, so the failure callback can fire
            // while a fallback geocode is still pending.
            if (errorCallback != null) {
                errorCallback.onFailure(GeocodeStatusErrors.statusToException(status));
            }
        }
    }
}
