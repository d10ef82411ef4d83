/*
 * Adds a ride id and a RideSupplier value to the shared credentials, city and client details.
 * Jackson reads both extras through the constructor, and the annotated getters write them back
 * under ride_id and service_type.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.model.address.AddressLookup;

public class CancelRideRequest extends CityScopedRequest {

    /**
     * Boxed, so it may be null when ride_id is absent.
     */
    private final Long mRideId;
    /**
     * Kept as the RideSupplier type itself, so its JSON form follows whatever Jackson mapping that
     * type defines.
     */
    private final RideSupplier mServiceType;

    @JsonCreator
    public CancelRideRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("ride_id") Long rideId,
            @JsonProperty("service_type") RideSupplier serviceType) {
        super(whosAsking, cityId, clientDetails);
        mRideId = rideId;
        mServiceType = serviceType;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }

    @JsonProperty("service_type")
    public RideSupplier getServiceType() {
        return mServiceType;
    }
}
