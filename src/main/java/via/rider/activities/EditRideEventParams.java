package via.rider.activities;

import java.util.HashMap;

import via.rider.frontend.entity.ride.prescheduled.PrescheduledRideDetails;

/**
 * Attributes of editing a prescheduled ride: the old and new pickup times (epoch seconds) and,
 * when the edit failed, the error.
 */
class EditRideEventParams extends HashMap<String, String> {
    final SchedulePickerActivity activity;

    EditRideEventParams(SchedulePickerActivity activity, PrescheduledRideDetails originalRide, PrescheduledRideDetails editedRide, String errorMessage) {
        this.activity = activity;
        put("original_pickup_time", String.valueOf(originalRide.getOpeningTimeSlotsTs()));
        put("new_pickup_time", String.valueOf(editedRide.getOpeningTimeSlotsTs()));
        put("result", errorMessage == null ? "success" : "failure");
        if (errorMessage != null) {
            put("error", errorMessage);
        }
    }
}
