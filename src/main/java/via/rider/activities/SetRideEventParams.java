package via.rider.activities;

import java.util.HashMap;

import via.rider.components.timepicker.timeslots.RideSchedule;

/**
 * Attributes of setting a prescheduled time: the pickup window (epoch seconds) and the repeat type
 * the rider chose in the repeat dialog ("none" until one is chosen).
 */
class SetRideEventParams extends HashMap<String, String> {
    final SchedulePickerActivity activity;

    SetRideEventParams(SchedulePickerActivity activity, RideSchedule schedule) {
        this.activity = activity;
        if (schedule.getStartDate() != null) {
            put("pickup_start_time", String.valueOf(schedule.getStartDate().getTime() / 1000));
        }
        if (schedule.getEndDate() != null) {
            put("pickup_end_time", String.valueOf(schedule.getEndDate().getTime() / 1000));
        }
        put("series_type", activity.selectedSeriesType);
    }
}
