package via.rider.util;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import via.rider.frontend.entity.location.CoordinatePair;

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

    /** The point as the API takes it; null for none. */
    public static CoordinatePair toApiLocation(LatLng latLng) {
        return latLng == null ? null : new CoordinatePair(latLng.latitude, latLng.longitude);
    }
}
