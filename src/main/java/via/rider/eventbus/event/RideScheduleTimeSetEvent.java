/*
 * Pairs a RideSchedule with a timeslot string, both fixed at construction; ScheduleConfirmEvent
 * extends it and shares both getters. Neither value is checked, so either may be null.
 */
package via.rider.eventbus.event;

import via.rider.components.timepicker.timeslots.RideSchedule;

public class RideScheduleTimeSetEvent {

    private final RideSchedule scheduledTime;
    private final String timeslot;

    public RideScheduleTimeSetEvent(RideSchedule scheduledTime, String timeslot) {
        this.scheduledTime = scheduledTime;
        this.timeslot = timeslot;
    }

    public RideSchedule getScheduledTime() {
        return scheduledTime;
    }

    public String getTimeslot() {
        return timeslot;
    }
}
