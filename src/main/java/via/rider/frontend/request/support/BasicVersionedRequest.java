/*
 * Gives a concrete versioned request with no fields beyond caller, device, city, API version and
 * optional ride id. Jackson can build it from JSON through the annotated constructor.
 */
package via.rider.frontend.request.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;

public class BasicVersionedRequest extends VersionedRequest {

    /**
     * Forwards all five properties unchanged. It adds no state, so its JSON matches a plain
     * VersionedRequest.
     */
    @JsonCreator
    public BasicVersionedRequest(@JsonProperty("whos_asking") Credentials whosAsking,
                                 @JsonProperty("client_details") AddressLookup clientDetails,
                                 @JsonProperty("city_id") Long cityId,
                                 @JsonProperty("api_version") String version,
                                 @JsonProperty("ride_id") Long rideId) {
        super(whosAsking, clientDetails, cityId, version, rideId);
    }

}
