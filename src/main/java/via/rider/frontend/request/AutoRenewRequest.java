/*
 * Sends the autoRenew flag to setAutoRenewSubscription inside a request2 body of the same simple
 * name, which is why that name is always fully qualified here.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.response.RiderAccountUpdateResponse;

/**
 * Turns the automatic renewal of the rider's subscription on or off.
 */
public class AutoRenewRequest extends BaseNetworkRequest<RiderAccountUpdateResponse, via.rider.frontend.request2.AutoRenewRequest> {

    public AutoRenewRequest(
            Credentials credentials,
            boolean autoRenew,
            Long cityId,
            AddressLookup cityAddressLookup,
            ResponseListener<RiderAccountUpdateResponse> responseListener,
            ErrorListener errorListener) {
        // The flag moves from second place in the constructor to last in the body, after cityId
        // and the lookup.
        super(new via.rider.frontend.request2.AutoRenewRequest(credentials, cityId, cityAddressLookup, autoRenew), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<RiderAccountUpdateResponse> getCall() {
        // Uses the shared ApiProvider instance and sends the body stored by the constructor.
        return ApiProvider.getInstance().getViaAPI().setAutoRenewSubscription(getRequestBody());
    }
}
