/*
 * Map with one ride_id entry, read from the ride repository when built; with no ride the value is
 * the text "null".
 */
package via.rider.activities;

import java.util.HashMap;

class RideIdParams extends HashMap<String, String> {
    final MapActivity activity;

    RideIdParams(MapActivity activity) {
        this.activity = activity;
        put("ride_id", String.valueOf(activity.rideRepository.getRideId().orElse(null)));
    }
}
