/*
 * Attribute map describing the current ride for a live support event: ride_id, ride_status and a
 * fixed origin of live_support, with the literal "NULL" for unknown values.
 */
package via.rider.activities;

import java.util.HashMap;

import via.rider.managers.RideApi;

class LiveSupportParamsMap extends HashMap<String, String> {
    final MapActivity activity;

    LiveSupportParamsMap(MapActivity activity) {
        this.activity = activity;
        put("ride_id", activity.rideRepository
                .getRideId().isPresent()
                ? String.valueOf(activity.rideRepository.getRideId().orElse(null)) : "NULL");
        // ride_status is filled only when a ride is active, has an id and RideApi reports a
        // status.
        put("ride_status",
                activity.isRideActive() && activity.rideRepository.getRideId().isPresent() &&
                        RideApi.getInstance().getRideStatus() != null
                        ? RideApi.getInstance().getRideStatus().name() : "NULL");
        put("origin", "live_support");
    }
}
