/*
 * Sends an autocomplete query through the back end instead of directly to Google. It fills the
 * same AutocompleteBody as the direct request, and getCall posts the GoogleRequest that createBody
 * builds. createBody asks getGoogleCall for the Google URL, strips the key found by
 * getApiKeyFromBody, and tags the result with getViaApiId.
 */
package via.rider.frontend.geoapi;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request2.AutocompleteBody;
import via.rider.frontend.response.AutocompleteResponse;

class AutocompleteProxyRequest extends GoogleProxyRequest<AutocompleteResponse, AutocompleteBody> {

    AutocompleteProxyRequest(Credentials whosAsking, Long cityId, AddressLookup clientDetails,
                             String address, String key, String cityBoundaries, String userLatLng,
                             ResponseListener<AutocompleteResponse> responseListener,
                             ErrorListener errorListener,
                             String sessionToken) {
        // Same body as the direct request, plus the caller identity, city and device details that
        // GoogleProxyRequest keeps for createBody.
        super(new AutocompleteBody(key, address, cityBoundaries, userLatLng, sessionToken),
                whosAsking, cityId, clientDetails, responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<AutocompleteResponse> getCall() {
        return ApiProvider
                .getInstance()
                .getViaAPI()
                .getAutocomplete(createBody());
    }

    /**
     * Copied into the GoogleRequest by createBody as the back-end id of the proxied API. The
     * directions proxy returns a different value.
     */
    @Override
    protected int getViaApiId() {
            return 0;
    }

    @Override
    protected String getApiKeyFromBody() {
        // createBody deletes the text "&key=" plus this value from the Google URL, so it must be
        // the same key that getGoogleCall puts into the query.
        return getRequestBody().getKey();
    }

    @NonNull
    @Override
    protected Call<AutocompleteResponse> getGoogleCall() {
        // This call is only used for its URL. createBody calls request() on it, which in Retrofit
        // builds the HTTP request without sending it.
        return ApiProvider
                .getInstance()
                .getGoogleApi()
                .getAutocomplete(
                        getRequestBody().getAddress(),
                        getRequestBody().getKey(),
                        getRequestBody().getLocation(),
                        getRequestBody().getRadius(),
                        getRequestBody().getSessionToken()
                );
    }
}
