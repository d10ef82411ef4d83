package via.rider.model;

/** What the rider is doing in the ride flow, as passed to the map screen. */
public enum RideState {
    NONE, REQUESTED_RIDE, SEARCHING_FOR_DRIVER, ACCEPTED_RIDE
}
