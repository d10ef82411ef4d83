package via.rider.frontend.geoapi;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import retrofit2.Call;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.BaseNetworkRequest;
import via.rider.frontend.request2.BaseRequest;
import via.rider.frontend.request2.GoogleRequest;
import via.rider.frontend.response.ApiResponse;

/**
 * Lightweight wrapper used by proxied Google API Requests
 *
 * @param <Response> The response packet
 * @param <Request>  The request data packet
 */

public abstract class GoogleProxyRequest<Response extends ApiResponse, Request extends BaseRequest>
        extends BaseNetworkRequest<Response, Request> {

    private final Credentials mWhosAsking;
    private final Long mCityId;
    private final AddressLookup mClientDetails;

    /**
     * Package-private, so only proxy requests in this package can build it.
     */
    GoogleProxyRequest(Request requestBody, Credentials whosAskingBody, Long cityId, AddressLookup clientDetails,
                       ResponseListener<Response> listener, ErrorListener errorListener) {
        super(requestBody, listener, errorListener);
        mWhosAsking = whosAskingBody;
        mCityId = cityId;
        mClientDetails = clientDetails;
    }

    /**
     * Prepare a lightweight wrapper request used for proxying google API calls through the back end.
     *
     * @return a {@link GoogleRequest} containing metadata around the request we're wrapping.
     */
    GoogleRequest createBody() {
        // The Google call is built only to read its URL; it is not executed here. Only "&key="
        // plus the key is removed, e.g. "...?input=a&key=K&x=1" becomes "...?input=a&x=1". A key
        // given as the first query parameter ("?key=") or percent-encoded in the URL stays in
        // place.
        return new GoogleRequest(
                mWhosAsking,
                mCityId,
                mClientDetails,
                getGoogleCall().request().url().toString().replace("&key=" + getApiKeyFromBody(), ""),
                getViaApiId()
        );
    }

    protected abstract String getApiKeyFromBody();

    /**
     * @return the Google call being proxied; its URL, without the API key, is sent to the back end.
     */
    @NonNull
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    protected abstract Call<Response> getGoogleCall();

    /**
     * @return the back-end id of the proxied Google API.
     */
    protected abstract int getViaApiId();
}
