/*
 * Builds the sign-up call: the constructor packs the new account, the city and the origin point
 * into one body, and getCall sends that body to the createAccount endpoint.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.account.AccountCreationRequest;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.response.CreateAccountResponse;

/**
 * Creates the rider's account; the answer carries its credentials.
 */
public class CreateAccountRequest extends BaseNetworkRequest<CreateAccountResponse, via.rider.frontend.request2.CreateAccountRequest> {

    /**
     * Takes cityAddressLookup before cityId, while the body below takes cityId first.
     */
    public CreateAccountRequest(
            AccountCreationRequest account,
            AddressLookup cityAddressLookup,
            Long cityId,
            CoordinatePair origin,
            ResponseListener<CreateAccountResponse> responseListener,
            ErrorListener errorListener) {
        // The leading null sits where the other bodies here take the rider's Credentials.
        super(new via.rider.frontend.request2.CreateAccountRequest(null, cityId, cityAddressLookup, account, origin), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<CreateAccountResponse> getCall() {
        // Creating the Call sends nothing; Retrofit sends the request only once the Call is
        // executed or enqueued.
        return ApiProvider.getInstance().getViaAPI().createAccount(getRequestBody());
    }
}
