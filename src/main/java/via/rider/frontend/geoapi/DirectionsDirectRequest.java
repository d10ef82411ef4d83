/*
 * Sends a directions query from origin to destination straight to the Google API, with the key in
 * the request. The constructor packs the three inputs into a DirectionsBody, and getCall unpacks
 * them into the Google call. DirectionsRequestFactory creates it when the proxy toggle is off.
 */
package via.rider.frontend.geoapi;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.BaseNetworkRequest;
import via.rider.frontend.request2.DirectionsBody;
import via.rider.frontend.response.DirectionsResponse;

/**
 * Google Directions API network call.
 */

class DirectionsDirectRequest extends BaseNetworkRequest<DirectionsResponse, DirectionsBody> {

    DirectionsDirectRequest(LatLng origin,
                            LatLng destination,
                            String apiKey,
                            ResponseListener<DirectionsResponse> responseListener,
                            ErrorListener errorListener) {
        super(new DirectionsBody(origin, destination, apiKey), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<DirectionsResponse> getCall() {
        DirectionsBody body = getRequestBody();
        // Origin, destination and key are all read from the body, so the call matches what the
        // constructor received.
        return ApiProvider.getInstance().getGoogleApi().getDirections(body.getOrigin(), body.getDestination(), body.getApiKey());
    }
}
