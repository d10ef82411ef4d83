package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.ProposalRequestBody;
import via.rider.frontend.model.address.AddressLookup;

/**
 * Asks for the proposals of a trip: the trip (rider, origin, destination, passengers, time), the
 * options the rider chose, the rider's A/B test values and the kinds of proposal this client can
 * show. A null city lets the server find it from the origin.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProposalsRequest extends CityScopedRequest {

    @JsonProperty("ride_request")
    private ProposalRequestBody mRideRequest;
    @JsonProperty("proposal_options")
    private List<String> mOptions;
    @JsonProperty("ab_testing")
    private Map<String, ?> mAbValues;
    @JsonProperty("client_supports")
    private Map<String, Boolean> mClientSupports;

    @JsonCreator
    public ProposalsRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails) {
        super(whosAsking, cityId, clientDetails);
    }

    public ProposalsRequest(Credentials whosAsking, Long cityId, AddressLookup clientDetails, ProposalRequestBody rideRequest,
                            List<String> options, Map<String, ?> abValues, Map<String, Boolean> clientSupports) {
        super(whosAsking, cityId, clientDetails);
        mRideRequest = rideRequest;
        mOptions = options;
        mAbValues = abValues;
        mClientSupports = clientSupports;
    }
}
