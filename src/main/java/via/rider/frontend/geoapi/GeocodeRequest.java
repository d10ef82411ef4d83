package via.rider.frontend.geoapi;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.BaseNetworkRequest;
import via.rider.frontend.request2.GeocodeBody;
import via.rider.frontend.response.GeocodeResponse;

/**
 * Google geocoding API request.
 */

class GeocodeRequest extends BaseNetworkRequest<GeocodeResponse, GeocodeBody> {

    /**
     * Simple constructor.
     *
     * @param googleApiKey Key to be used to authenticate with Google services.
     * @param address      Address to geocode.
     * @param listener     Callback used to deliver the result.
     */
    GeocodeRequest(String googleApiKey,
                   String address,
                   ResponseListener<GeocodeResponse> listener,
                   ErrorListener errorListener) {
        super(new GeocodeBody(googleApiKey, address), listener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GeocodeResponse> getCall() {
        // Always goes straight to the Google API; no feature toggle or proxy wrapper is involved
        // here.
        return ApiProvider
                .getInstance()
                .getGoogleApi()
                .getGoogleGeocode(getRequestBody().getKey(), getRequestBody().getAddress());
    }
}
