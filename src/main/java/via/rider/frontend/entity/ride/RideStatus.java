package via.rider.frontend.entity.ride;

/**
 * Where a booked ride stands.
 */
public enum RideStatus {
    SEARCHING_FOR_DRIVER, NO_AVAILABLE_DRIVER, ACCEPTED, BOARDED, FINISHED, CANCELLED, NO_SHOW, PICKUP_MISSED, REASSIGN
}
