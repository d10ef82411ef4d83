package via.rider.activities;

import java.util.HashMap;

/**
 * Attributes of the help center click: whether the rider is in a ride.
 */
class HelpCenterEventData extends HashMap<String, String> {
    final MapActivity activity;

    HelpCenterEventData(MapActivity activity) {
        this.activity = activity;
        put("during_ride", activity.isDuringRide2() ? "yes" : "no");
    }
}
