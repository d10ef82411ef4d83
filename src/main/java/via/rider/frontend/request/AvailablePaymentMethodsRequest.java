/*
 * Sends a CityScopedRequest of credentials, city id and lookup to getAvailablePaymentMethods; it
 * is built just like AccountRequest's body, but no retry policy is ever attached.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.frontend.response.AvailablePaymentMethodsResponse;

/**
 * Fetches the payment methods the rider can use in the city.
 */
public class AvailablePaymentMethodsRequest extends BaseNetworkRequest<AvailablePaymentMethodsResponse, CityScopedRequest> {

    public AvailablePaymentMethodsRequest(
            Credentials credentials,
            Long cityId,
            AddressLookup cityAddressLookup,
            ResponseListener<AvailablePaymentMethodsResponse> responseListener,
            ErrorListener errorListener) {
        // Argument order matches CityScopedRequest directly, so no reordering happens here.
        super(new CityScopedRequest(credentials, cityId, cityAddressLookup), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<AvailablePaymentMethodsResponse> getCall() {
        // A new Retrofit Call is built from the body stored at construction each time the base
        // class asks for one.
        return ApiProvider.getInstance().getViaAPI().getAvailablePaymentMethods(getRequestBody());
    }
}
