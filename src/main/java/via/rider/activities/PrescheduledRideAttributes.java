package via.rider.activities;

import java.util.HashMap;
import via.rider.components.timepicker.timeslots.RideSchedule;

/**
 * Attributes of setting a prescheduled ride: who provided the proposals.
 */
class PrescheduledRideAttributes extends HashMap<String, String> {
    final MapActivity activity;

    PrescheduledRideAttributes(MapActivity activity, String proposalsProvider, RideSchedule ride) {
        this.activity = activity;
        put("proposals_provider", proposalsProvider);
    }
}
