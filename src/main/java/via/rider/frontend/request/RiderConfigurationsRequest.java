/*
 * Fetches rider configuration, typed as AccountResponse, with a city-scoped body. A constructor
 * flag decides whether a retry policy is installed; when the flag is off, this class never calls
 * setRetryPolicy.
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
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.frontend.response.AccountResponse;

public class RiderConfigurationsRequest extends BaseNetworkRequest<AccountResponse, CityScopedRequest> {

    /**
     * useRetryPolicy is the only input that changes behaviour beyond the body contents.
     */
    public RiderConfigurationsRequest(Credentials credentials,
                                      Long cityId,
                                      AddressLookup cityAddressLookup,
                                      ResponseListener<AccountResponse> responseListener,
                                      ErrorListener errorListener,
                                      boolean useRetryPolicy) {

        super(new CityScopedRequest(credentials, cityId, cityAddressLookup), responseListener, errorListener);
        // When the flag is false, the retry behaviour of BaseNetworkRequest is left as it is. When
        // true, the settings are an initial delay of 1, a multiplier of 2 and up to 5 retries,
        // more than AddPersonaRequest's 2 or RouteRequest's 3.
        if (useRetryPolicy) {
            setRetryPolicy(RetryPolicy.newBuilder().withInitialDelay(1).withMaxRetries(5).withRetryMultiplier(2).build());
        }
    }

    /**
     * Builds a new getRiderConfigurations Call each time.
     */
    @Override
    @NonNull
    protected Call<AccountResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getRiderConfigurations(getRequestBody());
    }
}
