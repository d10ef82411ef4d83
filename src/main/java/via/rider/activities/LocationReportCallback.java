/*
 * Sends a post ride location analytics event with the van id, the driver id, the latitude and the
 * longitude. The ids come from the constructor and the coordinates from the callback's location.
 */
package via.rider.activities;

import android.location.Location;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.util.Analytics;
import via.rider.util.BackgroundExecutor;

/** Reports where the rider is when the ride (van and driver) ended; nothing without a location. */
class LocationReportCallback implements BackgroundExecutor.LocationCallback {
    final MapActivity activity;
    final long vanId;
    final String driverId;

    LocationReportCallback(MapActivity activity, long vanId, String driverId) {
        this.activity = activity;
        this.vanId = vanId;
        this.driverId = driverId;
    }

    @Override
    public void onLocationReceived(Location location) {
        if (location == null) {
            MapActivity.log.debug("post ride location: no location");
            return;
        }
        Map<String, String> attributes = new HashMap<>();
        // Every value is a string: van 12 becomes "12" and a latitude of 40.5 becomes "40.5"; a
        // null driverId is put in as null.
        attributes.put("van_id", String.valueOf(vanId));
        attributes.put("driver_id", driverId);
        attributes.put("lat", String.valueOf(location.getLatitude()));
        attributes.put("lng", String.valueOf(location.getLongitude()));
        Analytics.logEventWithAttributes("post_ride_location", MParticle.EventType.Other, attributes);
    }
}
