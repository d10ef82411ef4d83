/*
 * Serializes a city-scoped body that pairs a ride id with a ride supplier. Caller, city and device
 * come from CityScopedRequest, and the two added values are written under ride_id and
 * ride_supplier.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.ride.RideSupplier;

/**
 * Body carrying a ride supplier for a specific ride
 */
public class RideSupplierRequest extends CityScopedRequest {

    /**
     * This is a boxed Long, so unlike RideRequest a null ride id is accepted. Nothing here drops
     * it from the JSON.
     */
    private final Long rideId;
    /**
     * The NON_NULL rule sits on the field, and the getter below supplies the ride_supplier name.
     * The getter itself carries no null rule.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private final RideSupplier rideSupplier;

    @JsonCreator
    public RideSupplierRequest(@JsonProperty("whos_asking") Credentials whosAsking,
                               @JsonProperty("city_id") Long cityId,
                               @JsonProperty("ride_id") Long rideId,
                               @JsonProperty("client_details") AddressLookup clientDetails,
                               @JsonProperty("ride_supplier") RideSupplier rideSupplier) {
        super(whosAsking, cityId, clientDetails);
        this.rideId = rideId;
        this.rideSupplier = rideSupplier;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }
}
