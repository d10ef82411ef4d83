/*
 * Sends a CityScopedRequest body of credentials, city id and lookup to getAccount. The constructor
 * can also attach a RetryPolicy on the base request, depending on a caller flag.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.RetryPolicy;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.frontend.response.GetAccountResponse;

/**
 * Fetches the rider's account. Retrying is optional and chosen by the caller.
 */
public class AccountRequest extends BaseNetworkRequest<GetAccountResponse, CityScopedRequest> {

    public AccountRequest(Credentials credentials,
                          Long cityId,
                          AddressLookup cityAddressLookup,
                          boolean useRetryPolicy,
                          ResponseListener<GetAccountResponse> responseListener,
                          ErrorListener errorListener) {
        super(new CityScopedRequest(credentials, cityId, cityAddressLookup), responseListener, errorListener);
        // When the flag is false, setRetryPolicy is never called here, so no policy is set by this
        // class.
        if (useRetryPolicy) {
            // Uses an initial delay of 1, at most 5 retries and a multiplier of 2; how the delays
            // grow and in what units is defined by RetryPolicy.
            setRetryPolicy(RetryPolicy.newBuilder().withInitialDelay(1).withMaxRetries(5).withRetryMultiplier(2).build());
        }
    }

    @Override
    @NonNull
    protected Call<GetAccountResponse> getCall() {
        // Same body shape as AvailablePaymentMethodsRequest; only the endpoint differs.
        return ApiProvider.getInstance().getViaAPI().getAccount(getRequestBody());
    }
}
