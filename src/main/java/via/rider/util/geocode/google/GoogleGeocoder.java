/*
 * Reverse geocodes a coordinate through a Google geocode request. After an inherited network
 * check, it sends the request's latitude and longitude with the API key. The answer goes to this
 * package's response and error listeners, which log it, call back, or start a fallback.
 */
package via.rider.util.geocode.google;

import android.content.Context;

import via.rider.frontend.geoapi.ReverseGeocodeRequest;
import via.rider.util.Logger;
import via.rider.util.address.finder.AddressFinderOptions;
import via.rider.util.address.finder.AddressRequest;
import via.rider.util.address.finder.geocoder.GeocodeCallback;
import via.rider.util.address.finder.geocoder.GeocodeFailureCallback;
import via.rider.util.address.finder.geocoder.GeocoderBase;

import viavan.rider.R;

public class GoogleGeocoder extends GeocoderBase {

    private final String apiKey;

    public GoogleGeocoder(Context context, AddressFinderOptions options) {
        super(context, options);
        // The key is read once from string resources when the geocoder is built.
        apiKey = context.getString(R.string.string_google_roads_key);
    }

    // gives the listeners of this package access to the inherited logger
    static Logger logger() {
        return logger;
    }

    @Override
    public void geocode(AddressRequest request, GeocodeCallback callback, GeocodeFailureCallback errorCallback) {
        // When the check fails, nothing is sent; the check also receives the error callback.
        if (!isNetworkAvailable(request, errorCallback)) {
            logger.error("There's no internet connection" + request.getDescription());
            return;
        }

        // Coordinates are joined by default double-to-string conversion as "lat,lng", e.g.
        // "40.7,-74.0".
        new ReverseGeocodeRequest(request.getLatLng().latitude + "," + request.getLatLng().longitude, apiKey)
                .createRequest(new GeocodeResponseListener(this, request, callback, errorCallback),
                        new GeocodeErrorListener(this, errorCallback))
                .send();
    }
}
