package via.rider.frontend.entity.ride;

/**
 * The service that runs a ride.
 */
public enum RideSupplier {
    VIA, VIA_EXPRESS, VIA_PRIVATE, FLEX, SHARED_TAXI, PUBLIC_TRANSPORT
}
