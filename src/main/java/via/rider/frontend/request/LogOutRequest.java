/*
 * Logs the rider out by sending a city-scoped body to the logOut endpoint, with the outcome typed
 * as LogoutResponse.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.frontend.response.LogoutResponse;

public class LogOutRequest extends BaseNetworkRequest<LogoutResponse, CityScopedRequest> {

    /**
     * The parameter named tenantId fills the CityScopedRequest slot that other requests fill with
     * cityId.
     */
    public LogOutRequest(Credentials credentials,
                         Long tenantId,
                         AddressLookup cityAddressLookup,
                         ResponseListener<LogoutResponse> responseListener,
                         ErrorListener errorListener) {

        super(new CityScopedRequest(credentials, tenantId, cityAddressLookup), responseListener, errorListener);
    }

    /**
     * Builds a new logOut Call from the stored body.
     */
    @Override
    @NonNull
    protected Call<LogoutResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().logOut(getRequestBody());
    }
}
