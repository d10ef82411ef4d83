/*
 * Asks for web verification details, returned as a RedirectResponse, from app and platform
 * information only; no credentials are sent.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.AppConfigRequest;
import via.rider.frontend.response.RedirectResponse;

public class WebVerificationDetailsRequest extends BaseNetworkRequest<RedirectResponse, AppConfigRequest> {

    /**
     * appVersion, platformName and platformVersion are Strings passed in order, with tenantId
     * between the first two, so swapping any two of the Strings compiles.
     */
    public WebVerificationDetailsRequest(AddressLookup cityAddressLookup,
                                         String appVersion,
                                         Long tenantId,
                                         String platformName,
                                         String platformVersion,
                                         ResponseListener<RedirectResponse> responseListener,
                                         ErrorListener errorListener) {

        super(new AppConfigRequest(cityAddressLookup, appVersion, tenantId, platformName, platformVersion),
                responseListener,
                errorListener);
    }


    /**
     * Builds a new getWebVerificationDetails Call from the stored AppConfigRequest.
     */
    @Override
    @NonNull
    protected Call<RedirectResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getWebVerificationDetails(getRequestBody());
    }
}
