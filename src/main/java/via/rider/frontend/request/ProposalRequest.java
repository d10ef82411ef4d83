package via.rider.frontend.request;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.ProposalRequestBody;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.ProposalsRequest;
import via.rider.frontend.response.ProposalsResponse;

/**
 * Asks for the proposals of a trip. The flags tell the server which kinds of proposal this client
 * can show, so it offers only those.
 */
public class ProposalRequest extends BaseNetworkRequest<ProposalsResponse, ProposalsRequest> {

    public ProposalRequest(Credentials credentials, AddressLookup clientDetails, ProposalRequestBody rideRequest, Long cityId,
                           List<String> options, boolean multipleProposals, boolean prebooking, Map<String, ?> abValues,
                           boolean sharedTaxi, boolean publicTransport, boolean express, boolean privateRide, boolean wav,
                           boolean airportExpress, ResponseListener<ProposalsResponse> responseListener, ErrorListener errorListener) {
        super(new ProposalsRequest(credentials, cityId, clientDetails, rideRequest, options, abValues,
                        supports(multipleProposals, prebooking, sharedTaxi, publicTransport, express, privateRide, wav, airportExpress)),
                responseListener, errorListener);
    }

    private static Map<String, Boolean> supports(boolean multipleProposals, boolean prebooking, boolean sharedTaxi, boolean publicTransport,
                                                 boolean express, boolean privateRide, boolean wav, boolean airportExpress) {
        Map<String, Boolean> supports = new LinkedHashMap<>();
        supports.put("multiple_proposals", multipleProposals);
        supports.put("prebooking", prebooking);
        supports.put("shared_taxi", sharedTaxi);
        supports.put("public_transport", publicTransport);
        supports.put("express", express);
        supports.put("private", privateRide);
        supports.put("wav", wav);
        supports.put("airport_express", airportExpress);
        return supports;
    }

    @NonNull
    @Override
    protected Call<ProposalsResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getProposals(getRequestBody());
    }
}
