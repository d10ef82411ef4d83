/*
 * Sends a place details lookup straight to the Google API client, with no backend hop. The
 * constructor packs the place ID, key and session token into a ProxyPlaceDetailsBody handed to
 * BaseNetworkRequest. getCall later reads those three values back out of that body to build the
 * Retrofit call, so the body is the only place they are kept.
 */
package via.rider.frontend.geoapi;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.BaseNetworkRequest;
import via.rider.frontend.request2.ProxyPlaceDetailsBody;
import via.rider.frontend.response.PlaceDetailsResponse;

/**
 * A class that is responsible for making a network call to the Place Details API.
 */
class DirectPlaceDetailsRequest extends BaseNetworkRequest<PlaceDetailsResponse, ProxyPlaceDetailsBody> {

    DirectPlaceDetailsRequest(
            String placeId,
            String key,
            ResponseListener<PlaceDetailsResponse> successListener,
            ErrorListener errorListener,
            String sessionToken
    ) {
        // The session token arrives as the last constructor argument but is the third body
        // argument, after place ID and key; keep that order if either signature changes.
        super(
                new ProxyPlaceDetailsBody(
                        placeId,
                        key,
                        sessionToken
                ),
                successListener,
                errorListener
        );
    }

    @NonNull
    @Override
    protected Call<PlaceDetailsResponse> getCall() {
        return ApiProvider.getInstance()
                .getGoogleApi()
                .getPlaces(
                        getRequestBody().getPlaceId(),
                        getRequestBody().getKey(),
                        getRequestBody().getSessionToken()
                );
    }
}
