/*
 * Sends a directions query through the back end. It builds the same DirectionsBody as the direct
 * request, and getCall posts createBody's GoogleRequest. That body holds the Google directions URL
 * from getGoogleCall with the key stripped out, plus the caller identity, city, device details and
 * this request's back-end API id.
 */
package via.rider.frontend.geoapi;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request2.DirectionsBody;
import via.rider.frontend.response.DirectionsResponse;

/**
 * Proxied Directions network call wrapper
 */

class DirectionsProxyRequest extends GoogleProxyRequest<DirectionsResponse, DirectionsBody> {

    DirectionsProxyRequest(Credentials whosAsking,
                           Long cityId,
                           AddressLookup clientDetails,
                           LatLng origin,
                           LatLng destination,
                           String apiKey,
                           ResponseListener<DirectionsResponse> responseListener,
                           ErrorListener errorListener) {
        // The extra identity, city and device arguments are kept by GoogleProxyRequest and used
        // only when createBody runs.
        super(new DirectionsBody(origin, destination, apiKey), whosAsking, cityId, clientDetails, responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<DirectionsResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getDirections(createBody());
    }

    @Override
    protected int getViaApiId() {
        // Back-end id of the proxied API, copied into the GoogleRequest. Autocomplete returns 0
        // for the same purpose.
        return 4;
    }

    @Override
    protected String getApiKeyFromBody() {
        // createBody removes "&key=" followed by this value from the URL, so it must equal the key
        // passed to the Google call below.
        return getRequestBody().getApiKey();
    }

    @NonNull
    @Override
    protected Call<DirectionsResponse> getGoogleCall() {
        // This call is never sent. createBody only reads the URL of its built request.
        DirectionsBody body = getRequestBody();
        return ApiProvider.getInstance()
                .getGoogleApi().getDirections(body.getOrigin(), body.getDestination(), body.getApiKey());
    }
}
