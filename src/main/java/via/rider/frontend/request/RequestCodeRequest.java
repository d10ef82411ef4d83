/*
 * Starts phone verification: the constructor builds a StartVerificationRequest from credentials,
 * city, phone number, country code and verification type, and getCall sends it to
 * startVerification, whose answer is a WebViewResponse.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.StartVerificationRequest;
import via.rider.frontend.response.WebViewResponse;

/**
 * Asks for a verification code for the phone number.
 */
public class RequestCodeRequest extends BaseNetworkRequest<WebViewResponse, StartVerificationRequest> {

    /**
     * phone and countryCode are both Strings side by side, so swapping them compiles; the body
     * takes cityId and the lookup first, then phone, countryCode and verificationType.
     */
    public RequestCodeRequest(
            Credentials credentials,
            String phone,
            String countryCode,
            VerificationType verificationType,
            Long cityId,
            AddressLookup cityAddressLookup,
            ResponseListener<WebViewResponse> responseListener,
            ErrorListener errorListener) {
        super(new StartVerificationRequest(credentials, cityId, cityAddressLookup, phone, countryCode, verificationType), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<WebViewResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().startVerification(getRequestBody());
    }
}
