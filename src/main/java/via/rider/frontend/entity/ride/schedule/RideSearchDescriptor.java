/*
 * Bundles the inputs of a ride search: pickup and dropoff locations, passenger count, a pricing
 * descriptor, ride charges and a travel reason. Every field carries its own JSON annotation and
 * there are no getters. The creator constructor is the only way the object is filled, and its
 * contents leave only when Jackson serializes the fields.
 */
package via.rider.frontend.entity.ride.schedule;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;
import via.rider.frontend.entity.charge.RideCharge;
import via.rider.frontend.entity.location.RideLocation;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RideSearchDescriptor implements Serializable {
    @JsonProperty("pickup")
    private RideLocation mPickup;
    @JsonProperty("dropoff")
    private RideLocation mDropoff;
    /**
     * Boxed, so an absent passenger_count stays null instead of 0.
     */
    @JsonProperty("passenger_count")
    private Integer mPassengerCount;
    @JsonProperty("pricing_descriptor")
    private RidePricingDescriptor mPricingDescriptor;
    /**
     * The list is stored exactly as passed, with no copy and no empty default, so it is null when
     * ride_charges is missing.
     */
    @JsonProperty("ride_charges")
    private List<RideCharge> mRideCharges;
    @JsonProperty("travel_reason")
    private String mTravelReason;

    @JsonCreator
    public RideSearchDescriptor(@JsonProperty("pickup") RideLocation pickup,
                                @JsonProperty("dropoff") RideLocation dropoff,
                                @JsonProperty("passenger_count") Integer passengerCount,
                                @JsonProperty("pricing_descriptor") RidePricingDescriptor pricingDescriptor,
                                @JsonProperty("ride_charges") List<RideCharge> rideCharges,
                                @JsonProperty("travel_reason") String travelReason) {
        mPickup = pickup;
        mDropoff = dropoff;
        mPassengerCount = passengerCount;
        mPricingDescriptor = pricingDescriptor;
        mRideCharges = rideCharges;
        mTravelReason = travelReason;
    }
}
