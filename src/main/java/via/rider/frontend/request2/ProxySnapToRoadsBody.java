/*
 * Holds one LatLng, an interpolate flag and a key, and formats the point as text when getPath is
 * read.
 */
package via.rider.frontend.request2;

import com.google.android.gms.maps.model.LatLng;

/**
 * One point to snap to the nearest road, written as "lat,lng".
 */
public class ProxySnapToRoadsBody extends BaseRequest {

    private final LatLng mPath;
    private final boolean mInterpolate;
    private final String mKey;

    public ProxySnapToRoadsBody(LatLng path, boolean interpolate, String key) {
        // Null because this body carries no client details.
        super(null);
        mPath = path;
        mInterpolate = interpolate;
        mKey = key;
    }

    public String getPath() {
        // Uses Java's default double formatting, so latitude 51.5 and longitude -0.12 give
        // "51.5,-0.12". A null path throws NullPointerException here.
        return mPath.latitude + "," + mPath.longitude;
    }

    public boolean getInterpolate() {
        return mInterpolate;
    }

    public String getKey() {
        return mKey;
    }
}
