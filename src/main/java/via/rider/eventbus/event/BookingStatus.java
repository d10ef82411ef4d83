/*
 * A single constant, BOOKED, distinct from BookingState's BOOKED despite the shared name.
 */
package via.rider.eventbus.event;

public enum BookingStatus {
    BOOKED
}
