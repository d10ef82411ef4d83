/*
 * Sends a reverse geocode lookup for a coordinate string straight to the Google API client. The
 * constructor stores key and coordinate in a ProxyReverseGeocodeBody passed to BaseNetworkRequest,
 * and getCall rebuilds the Retrofit call from that body.
 */
package via.rider.frontend.geoapi;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.BaseNetworkRequest;
import via.rider.frontend.request2.ProxyReverseGeocodeBody;
import via.rider.frontend.response.GeocodeResponse;

/**
 * A class that is responsible for making a network call to the Reverse Geocode API.
 */
class DirectReverseGeocodeRequest extends BaseNetworkRequest<GeocodeResponse, ProxyReverseGeocodeBody> {

    DirectReverseGeocodeRequest(
            String latLng,
            String key,
            ResponseListener<GeocodeResponse> successListener,
            ErrorListener errorListener
    ) {
        // The body takes the key first and the coordinate string second, the reverse of this
        // constructor's parameter order.
        super(
                new ProxyReverseGeocodeBody(key, latLng),
                successListener,
                errorListener
        );
    }

    @NonNull
    @Override
    protected Call<GeocodeResponse> getCall() {
        return ApiProvider.getInstance()
                .getGoogleApi()
                .getGoogleReverseGeocode(
                        getRequestBody().getKey(),
                        getRequestBody().getLatLng()
                );
    }
}
