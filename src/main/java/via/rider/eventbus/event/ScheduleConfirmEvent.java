/*
 * Adds no state to RideScheduleTimeSetEvent; both constructor arguments pass straight to the
 * parent.
 */
package via.rider.eventbus.event;

import via.rider.components.timepicker.timeslots.RideSchedule;

public class ScheduleConfirmEvent extends RideScheduleTimeSetEvent {

    public ScheduleConfirmEvent(RideSchedule scheduledTime, String timeslot) {
        super(scheduledTime, timeslot);
    }
}
