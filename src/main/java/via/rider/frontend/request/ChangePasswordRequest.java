/*
 * Sends the current and new passwords to changePassword inside a request2 body of the same simple
 * name, which is therefore fully qualified wherever it is used.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.response.ChangePasswordResponse;

/**
 * Changes the rider's password; the answer carries the new identity.
 */
public class ChangePasswordRequest extends BaseNetworkRequest<ChangePasswordResponse, via.rider.frontend.request2.ChangePasswordRequest> {

    public ChangePasswordRequest(
            Credentials credentials,
            AddressLookup cityAddressLookup,
            String currentPassword,
            String newPassword,
            Long cityId,
            ResponseListener<ChangePasswordResponse> responseListener,
            ErrorListener errorListener) {
        // Both passwords are Strings, so their order is not checked by the compiler; cityId moves
        // ahead of the lookup to match the body's order.
        super(new via.rider.frontend.request2.ChangePasswordRequest(credentials, cityId, cityAddressLookup, currentPassword, newPassword), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<ChangePasswordResponse> getCall() {
        // A new Retrofit Call is built each time from the body stored by the constructor.
        return ApiProvider.getInstance().getViaAPI().changePassword(getRequestBody());
    }
}
