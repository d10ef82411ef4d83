/*
 * Sends an accept-proposal call to the Via API for a ride proposal identified by product,
 * supplier, instance id and route key. The constructor packs every argument into one
 * AcceptProposalRequestBody and hands it to BaseNetworkRequest with the two listeners. getCall
 * later reads that body back through getRequestBody and passes it to the API's acceptProposal
 * method.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.request.body.AcceptProposalRequestBody;
import via.rider.frontend.response.AcceptProposalResponse;

/**
 * The first type argument is the response the ResponseListener receives and the Call produces; the
 * second is the body type passed to the API method.
 */
public class AcceptProposalRequest extends BaseNetworkRequest<AcceptProposalResponse, AcceptProposalRequestBody> {
    public AcceptProposalRequest(Credentials credentials,
                                 Long cityId,
                                 Long productId,
                                 RideSupplier rideSupplier,
                                 AddressLookup cityAddressLookup,
                                 PaymentInfo payment,
                                 String instanceId,
                                 String routeKey,
                                 ResponseListener<AcceptProposalResponse> responseListener,
                                 ErrorListener errorListener) {

        // Arguments reach the body in the same order the constructor takes them. instanceId and
        // routeKey are adjacent Strings, and cityId and productId adjacent Longs, so swapping
        // either pair would still compile.
        super(new AcceptProposalRequestBody(credentials,
                        cityId,
                        productId,
                        rideSupplier,
                        cityAddressLookup,
                        payment,
                        instanceId,
                        routeKey),
                responseListener,
                errorListener);
    }

    /**
     * Each invocation asks the ApiProvider singleton for the API and builds a new Retrofit Call. A
     * Retrofit Call can run only once, and nothing here caches one.
     */
    @Override
    @NonNull
    protected Call<AcceptProposalResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().acceptProposal(getRequestBody());
    }
}
