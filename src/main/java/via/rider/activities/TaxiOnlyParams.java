/*
 * String map with a single is_taxi_only entry fixed at construction: "True" only when both
 * drop-off and pickup points are taxi-only, otherwise "False".
 */
package via.rider.activities;

import java.util.HashMap;

class TaxiOnlyParams extends HashMap<String, String> {
    final MapActivity activity;

    TaxiOnlyParams(MapActivity owner) {
        activity = owner;
        put("is_taxi_only", activity.getGoogleMapController().isTaxiOnly(activity.dropoffLatLng) &&
                activity.getGoogleMapController().isTaxiOnly(activity.pickupLatLng) ? "True" : "False");
    }
}
