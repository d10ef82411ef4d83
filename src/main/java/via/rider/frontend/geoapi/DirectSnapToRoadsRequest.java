/*
 * Asks the Google API client to snap a LatLng to a road, bypassing the backend. The point, the
 * interpolate flag and the key are stored in a ProxySnapToRoadsBody given to BaseNetworkRequest,
 * and getCall reads them back to create the Retrofit call.
 */
package via.rider.frontend.geoapi;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.BaseNetworkRequest;
import via.rider.frontend.request2.ProxySnapToRoadsBody;
import via.rider.frontend.response.SnapToRoadResponse;

/**
 * A class that is responsible for making a network call to the Snap to Roads API.
 */
class DirectSnapToRoadsRequest extends BaseNetworkRequest<SnapToRoadResponse, ProxySnapToRoadsBody> {

    /**
     * Only one LatLng is accepted as the path, so each request covers a single point.
     */
    DirectSnapToRoadsRequest(
            LatLng path,
            boolean interpolate,
            String key,
            ResponseListener<SnapToRoadResponse> successListener,
            ErrorListener errorListener
    ) {
        super(
                new ProxySnapToRoadsBody(path, interpolate, key),
                successListener,
                errorListener
        );
    }

    @NonNull
    @Override
    protected Call<SnapToRoadResponse> getCall() {
        // Arguments are passed in the body's own order: point, interpolate flag, key.
        return ApiProvider.getInstance()
                .getGoogleApi()
                .getSnapToRoad(
                        getRequestBody().getPath(),
                        getRequestBody().getInterpolate(),
                        getRequestBody().getKey()
                );
    }
}
