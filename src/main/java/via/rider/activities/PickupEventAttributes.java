package via.rider.activities;

import java.util.HashMap;

/**
 * Attributes of the set-pickup event: the pickup position (expects a pickup to be set).
 */
class PickupEventAttributes extends HashMap<String, String> {
    final MapActivity activity;

    PickupEventAttributes(MapActivity activity) {
        this.activity = activity;
        put("pickup_lat", String.valueOf(activity.pickupLatLng.latitude));
        put("pickup_lng", String.valueOf(activity.pickupLatLng.longitude));
    }
}
