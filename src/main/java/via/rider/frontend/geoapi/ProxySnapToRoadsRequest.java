/*
 * Snap-to-roads request for GoogleProxyRequest over a single LatLng: getCall sends the createBody
 * result to the backend API, while getGoogleCall asks the Google API directly using the point,
 * interpolate flag and key stored in a ProxySnapToRoadsBody. The credentials, timestamp and
 * AddressLookup are handed to the superclass unchanged, and getApiKeyFromBody supplies the key
 * back to it.
 */
package via.rider.frontend.geoapi;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request2.ProxySnapToRoadsBody;
import via.rider.frontend.response.SnapToRoadResponse;

/**
 * Proxied request for performing snap to roads through the backend, with a direct Google call as well.
 */
class ProxySnapToRoadsRequest extends GoogleProxyRequest<SnapToRoadResponse, ProxySnapToRoadsBody> {

    ProxySnapToRoadsRequest(
            Credentials credentials,
            Long timestamp,
            AddressLookup addressLookup,
            LatLng path,
            boolean interpolate,
            String key,
            ResponseListener<SnapToRoadResponse> successListener,
            ErrorListener errorListener
    ) {
        // The body keeps the constructor's order: point, interpolate flag, key.
        super(
                new ProxySnapToRoadsBody(path, interpolate, key),
                credentials,
                timestamp,
                addressLookup,
                successListener,
                errorListener
        );
    }

    @Override
    protected int getViaApiId() {
        // Fixed id for the superclass; it differs from the 1 and 2 returned by the geocode and
        // place details proxy requests.
        return 3;
    }

    @NonNull
    @Override
    protected Call<SnapToRoadResponse> getCall() {
        return ApiProvider.getInstance()
                .getViaAPI()
                .getSnapToRoad(createBody());
    }

    @NonNull
    @Override
    protected Call<SnapToRoadResponse> getGoogleCall() {
        return ApiProvider.getInstance()
                .getGoogleApi()
                .getSnapToRoad(
                        getRequestBody().getPath(),
                        getRequestBody().getInterpolate(),
                        getRequestBody().getKey()
                );
    }

    @Override
    protected String getApiKeyFromBody() {
        return getRequestBody().getKey();
    }
}
