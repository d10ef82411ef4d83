/*
 * Holds a latitude and longitude as primitive doubles mapped to lat and lng. It converts them to
 * the Google Maps LatLng type or to a comma-joined string. Missing keys yield 0.0, since
 * primitives cannot be null.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;
import java.io.Serializable;

/**
 * A latitude/longitude pair as the server writes it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CoordinatePair implements Serializable {
    private double mLat;
    private double mLng;

    @JsonCreator
    public CoordinatePair(@JsonProperty("lat") double lat,
                          @JsonProperty("lng") double lng) {
        mLat = lat;
        mLng = lng;
    }

    @JsonProperty("lat")
    public double getLat() {
        return mLat;
    }

    @JsonProperty("lng")
    public double getLng() {
        return mLng;
    }

    @JsonIgnore
    public LatLng getGoogleStyleLatLng() {
        return new LatLng(mLat, mLng);
    }

    @Override
    public String toString() {
        // Joins the two values with a comma and no space: lat 32.1 and lng 34.8 give 32.1,34.8.
        return mLat + "," + mLng;
    }
}
