/*
 * Loads the in-ride screen texts: the constructor builds a city-scoped body from credentials and
 * city, and getCall sends it to getEnjoyTheRideStrings.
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
import via.rider.frontend.response.EnjoyTheRideStringsResponse;

/** The texts of the in-ride screen for the rider's city. */
public class GetEnjoyTheRideStringsRequest extends BaseNetworkRequest<EnjoyTheRideStringsResponse, CityScopedRequest> {

    public GetEnjoyTheRideStringsRequest(Credentials credentials, Long cityId, AddressLookup cityAddressLookup,
                                         ResponseListener<EnjoyTheRideStringsResponse> responseListener,
                                         ErrorListener errorListener) {
        // The body has the same CityScopedRequest shape as the driver call, pricing and
        // email-resend requests; no ride id goes in.
        super(new CityScopedRequest(credentials, cityId, cityAddressLookup), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<EnjoyTheRideStringsResponse> getCall() {
        // Only this endpoint differs from those sibling requests.
        return ApiProvider.getInstance().getViaAPI().getEnjoyTheRideStrings(getRequestBody());
    }
}
