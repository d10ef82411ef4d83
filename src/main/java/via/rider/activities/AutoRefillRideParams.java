/*
 * Builds a one-entry analytics attribute map that holds the current ride id for the edit-card
 * screen.
 */
package via.rider.activities;

import java.util.HashMap;

class AutoRefillRideParams extends HashMap<String, String> {
    final BaseEditCardActivity activity;

    AutoRefillRideParams(BaseEditCardActivity activity) {
        this.activity = activity;

        // A ride id is used only when the screen was started in a ride and the repository holds
        // one; otherwise the literal string NULL is recorded.
        put("ride_id",
                (activity.isStartedInRide() && activity.rideRepository.getRideId().isPresent())
                        ? String.valueOf(activity.rideRepository.getRideId().orElse(null))
                        : "NULL");
    }
}
