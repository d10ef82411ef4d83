/*
 * Lists the two timeslot format choices, START_TIME and MEDIAN.
 */
package via.rider.frontend.entity.ride.prescheduled;

public enum TimeslotFormatType {
    START_TIME, MEDIAN
}
