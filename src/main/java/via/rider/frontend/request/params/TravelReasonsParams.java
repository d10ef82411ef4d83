/*
 * Body of the travel reasons query. Callers build it and hand it, as it is, to
 * TravelReasonsRequest. It names one ride by id beside the credentials and client details, and
 * because it extends the plain BaseRequest it sends no city_id.
 */
package via.rider.frontend.request.params;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.BaseRequest;

public class TravelReasonsParams extends BaseRequest {

    private final Credentials mWhosAsking;
    private final Long mRideId;

    @JsonCreator
    public TravelReasonsParams(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("ride_id") Long rideId,
            @JsonProperty("client_details") AddressLookup clientDetails) {
        super(clientDetails);
        mWhosAsking = whosAsking;
        // The credentials are stored here because the plain base takes only client details.
        mRideId = rideId;
    }

    @JsonProperty("whos_asking")
    public Credentials getWhosAsking() {
        return mWhosAsking;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }
}
