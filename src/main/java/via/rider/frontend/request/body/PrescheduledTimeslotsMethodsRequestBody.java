/*
 * City-scoped body that adds an origin and a destination coordinate pair to the credentials, city
 * and client details of its base. It has the same fields as PrescheduledTimeslotsRequestBody
 * except the date.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.request2.CityScopedRequest;

public class PrescheduledTimeslotsMethodsRequestBody extends CityScopedRequest {

    /**
     * Both ends are coordinate pairs, not address lookups, so only positions are sent.
     */
    private final CoordinatePair mOrigin;
    private final CoordinatePair mDestination;

    @JsonCreator
    public PrescheduledTimeslotsMethodsRequestBody(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("origin") CoordinatePair origin,
            @JsonProperty("destination") CoordinatePair destination) {
        super(whosAsking, cityId, clientDetails);
        mOrigin = origin;
        mDestination = destination;
    }

    @JsonProperty("origin")
    public CoordinatePair getOrigin() {
        return mOrigin;
    }

    @JsonProperty("destination")
    public CoordinatePair getDestination() {
        return mDestination;
    }
}
