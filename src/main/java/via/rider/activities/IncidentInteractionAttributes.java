package via.rider.activities;

import java.util.HashMap;

/** A tap on a support action's button: where the screen was opened from, the action, how it runs and the ride ("NULL" for none). */
class IncidentInteractionAttributes extends HashMap<String, String> {
    IncidentInteractionAttributes(SupportActionActivity activity, String incidentName, String actionType, Long rideId) {
        put("origin", activity.getIncidentOrigin());
        put("incident_type", incidentName);
        put("action_type", actionType);
        put("ride_id", rideId != null ? String.valueOf(rideId) : "NULL");
    }
}
