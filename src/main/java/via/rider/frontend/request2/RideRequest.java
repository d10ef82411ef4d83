/*
 * Serializes a city-scoped request about one ride, adding a ride id to the caller, city and device
 * fields of CityScopedRequest.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;

public class RideRequest extends CityScopedRequest {

    /**
     * This is a primitive, so ride_id is always written and can never be left out. Compare the
     * boxed, nullable ride id in VersionedRequest.
     */
    private long mRideId;

    @JsonCreator
    public RideRequest(@JsonProperty("whos_asking") Credentials whosAsking,
                       @JsonProperty("ride_id") long rideId,
                       @JsonProperty("city_id") Long cityId,
                       @JsonProperty("client_details") AddressLookup clientDetails) {
        super(whosAsking, cityId, clientDetails);
        mRideId = rideId;
    }

    @JsonProperty("ride_id")
    public long getRideId(){
        return mRideId;
    }
}
