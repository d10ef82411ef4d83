/*
 * Builds a string map of analytics properties for an approve or dismiss choice: the activity's
 * current ride id as text under "ride_id" and "approve" or "dismiss" under "action".
 */
package via.rider.activities;

import java.util.HashMap;

class ApproveDismissProperties extends HashMap<String, String> {

    final MapActivity mapActivity;
    final boolean approve;

    ApproveDismissProperties(MapActivity mapActivity, boolean approve) {
        this.mapActivity = mapActivity;
        this.approve = approve;
        put("ride_id", String.valueOf(mapActivity.getCurrentRideId()));
        put("action", approve ? "approve" : "dismiss");
    }
}
