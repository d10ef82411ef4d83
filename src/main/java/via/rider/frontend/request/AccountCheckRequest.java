/*
 * Packs the signup inputs into a CheckAvailabilityRequest body held by BaseNetworkRequest; getCall
 * later sends that body to checkNewAccountValid, and the result reaches the given listeners.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.account.ExternalLoginDetails;
import via.rider.frontend.entity.signup.AddressInfo;
import via.rider.frontend.entity.signup.SignupRequest;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.CheckAvailabilityRequest;
import via.rider.frontend.response.AccountCheckResponse;

/**
 * Checks that a new account's contact details and password can be used before it is created.
 */
public class AccountCheckRequest extends BaseNetworkRequest<AccountCheckResponse, CheckAvailabilityRequest> {

    public AccountCheckRequest(
            SignupRequest contact,
            String password,
            AddressInfo name,
            AddressLookup cityAddressLookup,
            Long cityId,
            ExternalLoginDetails externalLoginDetails,
            boolean overrideBlockSignup,
            ResponseListener<AccountCheckResponse> responseListener,
            ErrorListener errorListener) {
        // null fills the first slot, which the other bodies here use for credentials, since this
        // request takes none. Arguments are reordered so that cityId and the lookup come before
        // the contact, password and name fields.
        super(new CheckAvailabilityRequest(null, cityId, cityAddressLookup, contact, password, name, externalLoginDetails, overrideBlockSignup), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<AccountCheckResponse> getCall() {
        // Builds a new Retrofit Call from the shared ApiProvider on each invocation, always
        // sending the body stored by the constructor.
        return ApiProvider.getInstance().getViaAPI().checkNewAccountValid(getRequestBody());
    }
}
