/*
 * Carries one RideSupplier chosen by the sender, set at construction and returned unchanged by
 * getRideSupplier.
 */
package via.rider.eventbus.event;

import via.rider.frontend.entity.ride.RideSupplier;

public class RideSupplierEvent {

    private final RideSupplier rideSupplier;

    public RideSupplierEvent(RideSupplier rideSupplier) {
        this.rideSupplier = rideSupplier;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }
}
