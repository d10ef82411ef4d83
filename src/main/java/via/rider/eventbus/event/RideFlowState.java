/*
 * Two constants, PU_DO and BOOKED, separate from BookingPhase and BookingState values.
 */
package via.rider.eventbus.event;

public enum RideFlowState {
    PU_DO, BOOKED
}
