/*
 * Fetches share configurations, typed as PaymentMethodsResponse, using a ShareRequest body built
 * from credentials, city id and lookup. ConfigurationRequest, by contrast, returns
 * ShareConfigurationResponse from a different endpoint.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request2.ShareRequest;
import via.rider.frontend.response.PaymentMethodsResponse;

public class ShareConfigurationsRequest extends BaseNetworkRequest<PaymentMethodsResponse, ShareRequest> {

    /**
     * Takes the same three values a CityScopedRequest holds, but wraps them in a ShareRequest.
     */
    public ShareConfigurationsRequest(Credentials credentials,
                                      Long cityId,
                                      AddressLookup cityAddressLookup,
                                      ResponseListener<PaymentMethodsResponse> responseListener,
                                      ErrorListener errorListener) {

        super(new ShareRequest(credentials, cityId, cityAddressLookup), responseListener, errorListener);
    }

    /**
     * Builds a new getShareConfigurations Call.
     */
    @Override
    @NonNull
    protected Call<PaymentMethodsResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getShareConfigurations(getRequestBody());
    }
}
