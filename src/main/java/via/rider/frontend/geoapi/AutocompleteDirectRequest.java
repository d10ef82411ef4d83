/*
 * Builds an autocomplete query that goes straight to the Google API. The constructor packs its
 * inputs into an AutocompleteBody, and getCall reads them back out as the query arguments.
 * AutocompleteRequestFactory creates it when the proxy toggle is off.
 */
package via.rider.frontend.geoapi;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.BaseNetworkRequest;
import via.rider.frontend.request2.AutocompleteBody;
import via.rider.frontend.response.AutocompleteResponse;

class AutocompleteDirectRequest extends BaseNetworkRequest<AutocompleteResponse, AutocompleteBody> {

    AutocompleteDirectRequest(String address, String key, String cityBoundaries, String userLatLng,
                              ResponseListener<AutocompleteResponse> responseListener,
                              ErrorListener errorListener,
                              String sessionToken) {
        // The body constructor takes key before address, the reverse of this constructor's order.
        // The factory's radius and location strings arrive here as cityBoundaries and userLatLng.
        super(new AutocompleteBody(key, address, cityBoundaries, userLatLng, sessionToken), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<AutocompleteResponse> getCall() {
        // Every argument is read back from the request body, so the call always reflects what the
        // constructor packed.
        return ApiProvider.getInstance().getGoogleApi().getAutocomplete(
                getRequestBody().getAddress(),
                getRequestBody().getKey(),
                getRequestBody().getLocation(),
                getRequestBody().getRadius(),
                getRequestBody().getSessionToken());
    }
}
