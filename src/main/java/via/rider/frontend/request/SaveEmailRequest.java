/*
 * Submits a new profile's email: the constructor builds a ValidateEmailRequest from credentials,
 * city and the address, and getCall sends it to validateEmailForPersonaRequest.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.ValidateEmailRequest;
import via.rider.frontend.response.SimpleResponse;

/**
 * Checks and saves the email of a new profile.
 */
public class SaveEmailRequest extends BaseNetworkRequest<SimpleResponse, ValidateEmailRequest> {

    /**
     * Takes cityAddressLookup before cityId, while the body wants cityId first; the email is not
     * checked locally, and the answer is a SimpleResponse.
     */
    public SaveEmailRequest(
            Credentials credentials,
            String email,
            AddressLookup cityAddressLookup,
            Long cityId,
            ResponseListener<SimpleResponse> responseListener,
            ErrorListener errorListener) {
        super(new ValidateEmailRequest(credentials, cityId, cityAddressLookup, email), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<SimpleResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().validateEmailForPersonaRequest(getRequestBody());
    }
}
