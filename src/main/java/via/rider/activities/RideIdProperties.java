/*
 * Builds analytics properties with the stored ride id under "ride_id", or the text "null" when
 * none is stored, and the phase "set_pu_do".
 */
package via.rider.activities;

import java.util.HashMap;

class RideIdProperties extends HashMap<String, String> {

    final MapActivity mapActivity;

    RideIdProperties(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
        put("ride_id", String.valueOf(mapActivity.rideRepository.getRideId().orElse(null)));
        put("phase", "set_pu_do");
    }
}
