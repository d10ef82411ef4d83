/*
 * Place details request for GoogleProxyRequest with two routes over the same
 * ProxyPlaceDetailsBody: getCall sends the body built by createBody to the backend API, and
 * getGoogleCall asks the Google API directly with place ID, key and session token. Credentials,
 * timestamp and AddressLookup go to the superclass unchanged.
 */
package via.rider.frontend.geoapi;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request2.ProxyPlaceDetailsBody;
import via.rider.frontend.response.PlaceDetailsResponse;

/**
 * Proxied request for performing place details through the backend, with a direct Google call as well.
 */
class ProxyPlaceDetailsRequest extends GoogleProxyRequest<PlaceDetailsResponse, ProxyPlaceDetailsBody> {

    ProxyPlaceDetailsRequest(
            Credentials credentials,
            Long timestamp,
            AddressLookup addressLookup,
            String placeId,
            String key,
            ResponseListener<PlaceDetailsResponse> successListener,
            ErrorListener errorListener,
            String sessionToken
    ) {
        // The session token, last in this constructor, becomes the third body argument after place
        // ID and key.
        super(
                new ProxyPlaceDetailsBody(placeId, key, sessionToken),
                credentials,
                timestamp,
                addressLookup,
                successListener,
                errorListener
        );
    }

    @Override
    protected int getViaApiId() {
        // Fixed id for the superclass; the geocode and reverse geocode proxy requests both return
        // 1, while place details returns 2.
        return 2;
    }

    @NonNull
    @Override
    protected Call<PlaceDetailsResponse> getCall() {
        return ApiProvider.getInstance()
                .getViaAPI()
                .getPlaces(createBody());
    }

    @NonNull
    @Override
    protected Call<PlaceDetailsResponse> getGoogleCall() {
        return ApiProvider.getInstance()
                .getGoogleApi()
                .getPlaces(
                        getRequestBody().getPlaceId(),
                        getRequestBody().getKey(),
                        getRequestBody().getSessionToken()
                );
    }

    /**
     * getGoogleCall reads the same body field, so the key handed to the superclass and the one
     * sent to Google cannot differ.
     */
    @Override
    protected String getApiKeyFromBody() {
        return getRequestBody().getKey();
    }
}
