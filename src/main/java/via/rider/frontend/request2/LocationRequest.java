/*
 * Serializes a city-scoped request that carries one location. The incoming coordinate pair is
 * wrapped in a LocationObject, and that wrapper is what the location getter exposes for
 * serialization.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.entity.ride.LocationObject;

public class LocationRequest extends CityScopedRequest {

    private LocationObject mLocationObject;

    @JsonCreator
    public LocationRequest(@JsonProperty("location") CoordinatePair location,
                           @JsonProperty("city_id") Long cityId,
                           @JsonProperty("client_details") AddressLookup clientDetails,
                           @JsonProperty("whos_asking") Credentials whosAsking) {
        super(whosAsking, cityId, clientDetails);
        // The coordinate pair is not stored by itself. Only the LocationObject built from it is
        // kept and written out.
        mLocationObject = new LocationObject(location);
    }

    @JsonProperty("location")
    public LocationObject getLocationObject(){
        return mLocationObject;
    }
}
