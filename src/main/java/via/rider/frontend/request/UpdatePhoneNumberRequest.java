/*
 * Puts a PhoneUpdateRequest into a general UpdateProfileRequest body and sends it through the
 * API's updateProfile call. A phone change therefore takes the same endpoint as other profile
 * updates, while the reply is read as an UpdatePhoneResponse.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.rider.PhoneUpdateRequest;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.UpdateProfileRequest;
import via.rider.frontend.response.UpdatePhoneResponse;

/**
 * Saves the rider's profile with the new phone number.
 */
public class UpdatePhoneNumberRequest extends BaseNetworkRequest<UpdatePhoneResponse, UpdateProfileRequest> {

    public UpdatePhoneNumberRequest(
            Credentials credentials,
            Long cityId,
            PhoneUpdateRequest riderProfile,
            AddressLookup cityAddressLookup,
            ResponseListener<UpdatePhoneResponse> responseListener,
            ErrorListener errorListener) {
        // The constructor takes the profile before the city lookup, but the body takes the lookup
        // first, so the arguments are reordered here.
        super(new UpdateProfileRequest(credentials, cityId, cityAddressLookup, riderProfile), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<UpdatePhoneResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().updateProfile(getRequestBody());
    }
}
