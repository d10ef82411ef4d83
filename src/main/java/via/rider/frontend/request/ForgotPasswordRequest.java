/*
 * Starts a password reset by email: the constructor builds a ContactRequest from the address and
 * the city, with no credentials, and getCall sends it to forgotPassword.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.ContactRequest;
import via.rider.frontend.response.ForgotPasswordResponse;

/**
 * Asks for a new password for the account with this email; the backend texts it to the account's phone.
 */
public class ForgotPasswordRequest extends BaseNetworkRequest<ForgotPasswordResponse, ContactRequest> {

    public ForgotPasswordRequest(String email,
                                 Long cityId,
                                 AddressLookup cityAddressLookup,
                                 ResponseListener<ForgotPasswordResponse> responseListener,
                                 ErrorListener errorListener) {
        // The second ContactRequest argument is null, and cityId moves to the last slot, after
        // cityAddressLookup.
        super(new ContactRequest(email, null, cityAddressLookup, cityId), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<ForgotPasswordResponse> getCall() {
        // The email is passed as given; no format check happens before the call.
        return ApiProvider.getInstance().getViaAPI().forgotPassword(getRequestBody());
    }
}
