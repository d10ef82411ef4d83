/*
 * Analytics attribute map for a reported incident: origin and ride id come from the support
 * screen, and the incident type comes from the caller. All three are filled in at construction.
 */
package via.rider.activities;

import java.util.HashMap;

/* package */ class IncidentEventMap extends HashMap<String, String> {

    /* package */ final BaseSupportActivity controller;
    /* package */ final String incidentType;

    /* package */ IncidentEventMap(BaseSupportActivity controller, String incidentType) {
        this.controller = controller;
        this.incidentType = incidentType;
        put("origin", controller.getIncidentOrigin());
        put("incident_type", incidentType);
        put("ride_id", controller.getRideIdText());
    }
}
