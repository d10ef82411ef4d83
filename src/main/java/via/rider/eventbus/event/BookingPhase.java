/*
 * Two constants, NONE first and PU_DO second, so NONE has ordinal 0.
 */
package via.rider.eventbus.event;

public enum BookingPhase {
    NONE, PU_DO
}
