package via.rider.util;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.entity.location.RideLocation;

/** Conversions between the location types of Android, the map and the API. */
public final class LocationUtils {

    private LocationUtils() {
    }

    public static LatLng toLatLng(CoordinatePair pair) {
        return pair == null ? null : new LatLng(pair.getLat(), pair.getLng());
    }

    public static LatLng toLatLng(Location location) {
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static CoordinatePair toCoordinatePair(Location location) {
        return location == null ? null : new CoordinatePair(location.getLatitude(), location.getLongitude());
    }

    /** The device's last known position for requests, or null while none is known. */
    public static CoordinatePair getLocation(Context context) {
        return toCoordinatePair(BackgroundExecutor.getInstance().getLastLocation());
    }

    public static boolean isConnected(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    public static LatLng toLatLng(RideLocation location) {
        return location == null ? null : toLatLng(location.getLatlng());
    }

    public static CoordinatePair toLatLngEntity(LatLng latLng) {
        return latLng == null ? null : new CoordinatePair(latLng.latitude, latLng.longitude);
    }

    /** The map point as an Android location (no provider); null for null. */
    public static Location fromLatLng(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    /** Metres from the device's last known position to the location; 0 while either is unknown. */
    public static float getDistanceFromUser(Location location) {
        Location user = BackgroundExecutor.getInstance().getLastLocation();
        return user == null || location == null ? 0f : user.distanceTo(location);
    }
}
