/*
 * Carries the boxed ride id given at construction; a null passes through unchanged.
 */
package via.rider.eventbus.event;

public class RideBookedEvent {

    private final Long rideId;

    public RideBookedEvent(Long rideId) {
        this.rideId = rideId;
    }

    public Long getRideId() {
        return rideId;
    }
}
