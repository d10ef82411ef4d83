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

    /**
     * The part of the map on screen: the screen's size around the camera target at its zoom, in
     * 256-pixel Web Mercator tiles (a zoom of z shows 256 * 2^z pixels around the world).
     */
    public static com.google.android.gms.maps.model.LatLngBounds getVisibleBounds(android.app.Activity activity, com.google.android.gms.maps.GoogleMap map) {
        com.google.android.gms.maps.model.CameraPosition camera = map.getCameraPosition();
        LatLng target = camera.target != null ? camera.target : new LatLng(0, 0);
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        double worldPx = 256 * Math.pow(2, camera.zoom) * metrics.density;
        double halfLng = Math.min(180, metrics.widthPixels / worldPx * 180);
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(target.latitude) / 2));
        double halfY = metrics.heightPixels / worldPx * Math.PI;
        double south = Math.toDegrees(2 * Math.atan(Math.exp(y - halfY)) - Math.PI / 2);
        double north = Math.toDegrees(2 * Math.atan(Math.exp(y + halfY)) - Math.PI / 2);
        return new com.google.android.gms.maps.model.LatLngBounds(new LatLng(south, target.longitude - halfLng),
                new LatLng(north, target.longitude + halfLng));
    }

    /** The point as the API takes it; null for none. */
    public static CoordinatePair toApiLocation(LatLng latLng) {
        return toLatLngEntity(latLng);
    }
}
