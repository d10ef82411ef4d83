/*
 * One constant, BOOKED, of a type separate from BookingStatus and RideFlowState.
 */
package via.rider.eventbus.event;

public enum BookingState {
    BOOKED
}
