/*
 * Holds two LatLng points and a key, and turns each point into a "lat,lng" string whenever a
 * getter is read. Both points must be non-null before their getters are called.
 */
package via.rider.frontend.request2;

import com.google.android.gms.maps.model.LatLng;

/**
 * Origin and destination of a Google walking directions lookup, written as "lat,lng".
 */
public class DirectionsBody extends BaseRequest {

    private final LatLng mOrigin;
    private final LatLng mDestination;
    private final String mApiKey;

    public DirectionsBody(LatLng origin, LatLng destination, String apiKey) {
        // Passes null because this body carries no client details.
        super(null);
        mOrigin = origin;
        mDestination = destination;
        mApiKey = apiKey;
    }

    public String getOrigin() {
        // Builds the text from the two doubles with Java's default formatting, so latitude 40.7
        // and longitude -74.0 give "40.7,-74.0". A null origin throws NullPointerException here.
        return mOrigin.latitude + "," + mOrigin.longitude;
    }

    public String getDestination() {
        return mDestination.latitude + "," + mDestination.longitude;
    }

    public String getApiKey() {
        return mApiKey;
    }
}
