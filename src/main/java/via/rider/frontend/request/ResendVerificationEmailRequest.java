/*
 * Re-sends the verification email: the constructor builds a CityScopedRequest from credentials and
 * city, and getCall sends it to resendEmailVerification.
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
import via.rider.frontend.response.EmailVerificationResendResponse;

/**
 * Sends the rider's verification email again.
 */
public class ResendVerificationEmailRequest extends BaseNetworkRequest<EmailVerificationResendResponse, CityScopedRequest> {

    /**
     * Takes no email address; the body holds only credentials, cityId and the lookup, so the
     * target address is not chosen here.
     */
    public ResendVerificationEmailRequest(
            Credentials credentials,
            Long cityId,
            AddressLookup cityAddressLookup,
            ResponseListener<EmailVerificationResendResponse> responseListener,
            ErrorListener errorListener) {
        super(new CityScopedRequest(credentials, cityId, cityAddressLookup), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<EmailVerificationResendResponse> getCall() {
        // Shares its body shape with the pricing, in-ride texts and driver call requests, so only
        // this endpoint sets what happens.
        return ApiProvider.getInstance().getViaAPI().resendEmailVerification(getRequestBody());
    }
}
