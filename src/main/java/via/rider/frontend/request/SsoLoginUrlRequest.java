/*
 * Asks for a single sign-on login URL for a tenant. No credentials are taken, and the caller
 * supplies the redirect URI that goes into the SSOLoginRequest body.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.SSOLoginRequest;
import via.rider.frontend.response.LoginUrlResponse;

public class SsoLoginUrlRequest extends BaseNetworkRequest<LoginUrlResponse, SSOLoginRequest> {

    /**
     * redirect_uri is passed through unchanged as the body's last argument.
     */
    public SsoLoginUrlRequest(Long tenantId,
                              AddressLookup cityAddressLookup,
                              String redirect_uri,
                              ResponseListener<LoginUrlResponse> responseListener,
                              ErrorListener errorListener) {

        // The body's first argument is a literal null, since this class takes no Credentials to
        // place there.
        super(new SSOLoginRequest(null,
                        tenantId,
                        cityAddressLookup,
                        redirect_uri),
                responseListener,
                errorListener);
    }

    /**
     * Sends the body to getSSOLoginUrl in a new Call.
     */
    @Override
    @NonNull
    protected Call<LoginUrlResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getSSOLoginUrl(getRequestBody());
    }

}
