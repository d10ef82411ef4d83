package via.rider.model;

import android.location.Location;

/** A location fix of the rider's device, as the camera follows it. */
public class RiderLocation {
    private final Location location;

    public RiderLocation(Location location) {
        this.location = location;
    }
}
