package via.rider.frontend.entity.location;

/**
 * Which end of a ride a location is: where the rider is picked up or dropped off.
 */
public enum LocationType {
    PICKUP, DROPOFF
}
