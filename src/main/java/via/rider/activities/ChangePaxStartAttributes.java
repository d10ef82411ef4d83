package via.rider.activities;

import java.util.HashMap;
import via.rider.eventbus.event.ChangePassengersStartEvent;

/**
 * Attributes of the change-passengers start: where it started, the passengers and the ride (null gives "null").
 */
class ChangePaxStartAttributes extends HashMap<String, String> {
    final MapActivity activity;

    ChangePaxStartAttributes(MapActivity activity, ChangePassengersStartEvent event, String passengerCount, Long rideId) {
        this.activity = activity;
        put("source", event.getLabel());
        put("orig_pax", passengerCount);
        put("ride_id", String.valueOf(rideId));
    }
}
