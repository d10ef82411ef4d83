package via.rider.activities;

import java.util.HashMap;

/** A support action's screen shown: where it was opened from, the action and the ride ("NULL" for none). */
class IncidentImpressionAttributes extends HashMap<String, String> {
    IncidentImpressionAttributes(SupportActionActivity activity, String incidentName, Long rideId) {
        put("origin", activity.getIncidentOrigin());
        put("incident_type", incidentName);
        put("ride_id", rideId != null ? String.valueOf(rideId) : "NULL");
    }
}
