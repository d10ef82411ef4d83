/*
 * Sends only credentials, city id and lookup to cancelRideProposal, with no proposal or ride id;
 * the answer comes back through the given listeners.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.CancelProposalRequest;
import via.rider.frontend.response.CancelProposalResponse;

/** Lets the ride proposals shown to the rider go. */
public class CancelRideProposalRequest extends BaseNetworkRequest<CancelProposalResponse, CancelProposalRequest> {

    public CancelRideProposalRequest(Credentials credentials, Long cityId, AddressLookup addressLookup,
                                     ResponseListener<CancelProposalResponse> responseListener, ErrorListener errorListener) {
        // The constructor's argument order already matches CancelProposalRequest, so the values
        // pass straight through.
        super(new CancelProposalRequest(credentials, cityId, addressLookup), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<CancelProposalResponse> getCall() {
        // Each invocation builds a new Retrofit Call from the body stored at construction.
        return ApiProvider.getInstance().getViaAPI().cancelRideProposal(getRequestBody());
    }
}
