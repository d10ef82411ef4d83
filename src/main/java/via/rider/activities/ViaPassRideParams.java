/*
 * Analytics attribute map for the pass screen holding ride_id. It uses the stored ride id only
 * when the screen was started in a ride and an id exists, otherwise NULL.
 */
package via.rider.activities;

import java.util.HashMap;

class ViaPassRideParams extends HashMap<String, String> {
    final ViaPassActivity activity;

    ViaPassRideParams(ViaPassActivity activity) {
        this.activity = activity;

        put("ride_id",
                (activity.isStartedInRide() && activity.rideRepository.getRideId().isPresent())
                        ? String.valueOf(activity.rideRepository.getRideId().orElse(null))
                        : "NULL");
    }
}
