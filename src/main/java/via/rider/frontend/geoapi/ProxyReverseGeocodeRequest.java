/*
 * Reverse geocode request for GoogleProxyRequest: getCall sends the body from createBody to the
 * backend API, and getGoogleCall queries the Google API directly with the key and coordinate
 * string held in a ProxyReverseGeocodeBody. Credentials, timestamp and AddressLookup pass to the
 * superclass as given, and getApiKeyFromBody hands it the stored key.
 */
package via.rider.frontend.geoapi;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request2.ProxyReverseGeocodeBody;
import via.rider.frontend.response.GeocodeResponse;

/**
 * Proxied request for performing reverse geocoding through the backend, with a direct Google call as well.
 */
class ProxyReverseGeocodeRequest extends GoogleProxyRequest<GeocodeResponse, ProxyReverseGeocodeBody> {

    ProxyReverseGeocodeRequest(
            Credentials credentials,
            Long timestamp,
            AddressLookup addressLookup,
            String latLng,
            String key,
            ResponseListener<GeocodeResponse> successListener,
            ErrorListener errorListener
    ) {
        // The body takes the key first, so latLng and key swap places relative to this
        // constructor.
        super(
                new ProxyReverseGeocodeBody(key, latLng),
                credentials,
                timestamp,
                addressLookup,
                successListener,
                errorListener
        );
    }

    @Override
    protected int getViaApiId() {
        // Fixed id for the superclass, equal to the one ProxyGeocodeRequest returns.
        return 1;
    }

    @NonNull
    @Override
    protected Call<GeocodeResponse> getCall() {
        return ApiProvider.getInstance()
                .getViaAPI()
                .getGoogleReverseGeocode(createBody());
    }

    @NonNull
    @Override
    protected Call<GeocodeResponse> getGoogleCall() {
        // Arguments follow the body's order, key before the coordinate string.
        return ApiProvider.getInstance()
                .getGoogleApi()
                .getGoogleReverseGeocode(
                        getRequestBody().getKey(),
                        getRequestBody().getLatLng()
                );
    }

    @Override
    protected String getApiKeyFromBody() {
        return getRequestBody().getKey();
    }
}
