/*
 * Turns a Location into an app/location event, filling all of its data in the constructor.
 */
package sdk.internal.core.tracking.events;

import android.location.Location;

import core.tracking.mobile.sdk.events.BaseEvent;

/** A known location fix, or status "NO_FIX" without one. */
public class LocationEvent extends BaseEvent {
    public LocationEvent(Location location) {
        super("app/location");
        // When location is null, only the status is stored, so the data has no coordinate keys.
        if (location == null) {
            put("status", "NO_FIX");
            return;
        }
        put("status", "OK");
        // Latitude, longitude and accuracy are sent as decimal text, so 52.5 becomes "52.5"; time
        // stays a number.
        put("latitude", Double.toString(location.getLatitude()));
        put("longitude", Double.toString(location.getLongitude()));
        put("accuracy", Float.toString(location.getAccuracy()));
        put("provider", location.getProvider());
        put("time", location.getTime());
    }
}
