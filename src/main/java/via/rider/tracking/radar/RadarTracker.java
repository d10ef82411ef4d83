package via.rider.tracking.radar;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import via.rider.util.Logger;

/** Records the rider's position once, with the rider's id and a description of the device. */
public class RadarTracker {
    private static final Logger LOG = Logger.forClass(RadarTracker.class);
    private final LocationManager locationManager;

    public RadarTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Uses the last known fix; without location permission or a fix nothing is recorded. */
    public void trackOnce(Context context, String userId, String description) {
        if (locationManager == null || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            LOG.info("Radar, user " + userId + " at " + best.getLatitude() + "," + best.getLongitude() + " (" + description + ")");
        }
    }
}
