/*
 * Sends the phone number, country code and typed code, scoped to the rider's city, as a
 * VerificationCheckRequest body to the API's checkVerification call. The reply is parsed as a
 * WebViewResponse.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.VerificationCheckRequest;
import via.rider.frontend.response.WebViewResponse;

/**
 * Checks the verification code the rider typed for the phone number.
 */
public class VerifyCodeRequest extends BaseNetworkRequest<WebViewResponse, VerificationCheckRequest> {

    public VerifyCodeRequest(
            Credentials credentials,
            String phone,
            String countryCode,
            String code,
            Long cityId,
            AddressLookup cityAddressLookup,
            ResponseListener<WebViewResponse> responseListener,
            ErrorListener errorListener) {
        // The body puts the city fields first and phone, country code and code last, which is not
        // the constructor's order. Swapping two of the String arguments here would still compile
        // but send the wrong values.
        super(new VerificationCheckRequest(credentials, cityId, cityAddressLookup, phone, countryCode, code), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<WebViewResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().checkVerification(getRequestBody());
    }
}
