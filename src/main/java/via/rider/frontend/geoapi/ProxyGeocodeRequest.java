/*
 * Forward geocode request for GoogleProxyRequest that can go two routes over one GeocodeBody:
 * getCall sends the body built by createBody to the backend API, while getGoogleCall asks the
 * Google API directly with the stored key and address. Credentials, timestamp and AddressLookup
 * are passed up unchanged to the superclass, and getApiKeyFromBody exposes the body's key to it.
 */
package via.rider.frontend.geoapi;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request2.GeocodeBody;
import via.rider.frontend.response.GeocodeResponse;

/**
 * Proxied request for performing geocoding through the backend, with a direct Google call as well.
 */
class ProxyGeocodeRequest extends GoogleProxyRequest<GeocodeResponse, GeocodeBody> {

    ProxyGeocodeRequest(
            Credentials credentials,
            Long timestamp,
            AddressLookup addressLookup,
            String address,
            String apiKey,
            ResponseListener<GeocodeResponse> successListener,
            ErrorListener errorListener
    ) {
        // GeocodeBody takes the key first and the address second.
        super(
                new GeocodeBody(apiKey, address),
                credentials,
                timestamp,
                addressLookup,
                successListener,
                errorListener
        );
    }

    @Override
    protected int getViaApiId() {
        // Fixed id given to the superclass; ProxyReverseGeocodeRequest returns the same value.
        return 1;
    }

    @NonNull
    @Override
    protected Call<GeocodeResponse> getCall() {
        return ApiProvider.getInstance()
                .getViaAPI()
                .getGoogleGeocode(createBody());
    }

    @NonNull
    @Override
    protected Call<GeocodeResponse> getGoogleCall() {
        return ApiProvider.getInstance()
                .getGoogleApi()
                .getGoogleGeocode(
                        getRequestBody().getKey(),
                        getRequestBody().getAddress()
                );
    }

    /**
     * Reads the key from the body rather than a separate field, so it always matches what
     * getGoogleCall sends.
     */
    @Override
    protected String getApiKeyFromBody() {
        return getRequestBody().getKey();
    }
}
