/*
 * Fetches the route for a product instance. The request is keyed by product id and instance id
 * rather than a city id, and the constructor installs a retry policy unconditionally.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.RetryPolicy;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request.body.RouteRequestBody;
import via.rider.frontend.response.RouteResponse;

public class RouteRequest extends BaseNetworkRequest<RouteResponse, RouteRequestBody> {

    /**
     * No cityId is taken; the body holds credentials, productId, productInstanceId and the lookup.
     */
    public RouteRequest( Credentials credentials,
                         Long productId,
                         String productInstanceId,
                         AddressLookup cityAddressLookup,
                         ResponseListener<RouteResponse> responseListener,
                         ErrorListener errorListener) {

        super(new RouteRequestBody(credentials, productId, productInstanceId, cityAddressLookup), responseListener, errorListener);
        // The builder is given delay, multiplier and max retries in a different order from the
        // other requests; the values are 3, 2 and 3.
        setRetryPolicy(RetryPolicy.newBuilder().withInitialDelay(3).withRetryMultiplier(2).withMaxRetries(3).build());
    }

    /**
     * Sends the body to getRoute in a new Call.
     */
    @Override
    @NonNull
    protected Call<RouteResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getRoute(getRequestBody());
    }

}
