/*
 * Turns a geocoding response into one map position for a GeocodeCallback. It walks the first
 * result's nested maps down to the latitude and longitude, then hands the LatLng, or null, to the
 * callback.
 */
package via.rider.activities;

import com.google.android.gms.maps.model.LatLng;
import java.util.List;
import java.util.Map;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.GeocodeResponse;
import via.rider.interfaces.GeocodeCallback;

/**
 * Passes the position of the first geocoding result (geometry.location) to the callback, or null when there is none.
 */
class MapSuccessCallback implements ResponseListener<GeocodeResponse> {
    final MapActivity activity;
    final GeocodeCallback callback;

    MapSuccessCallback(MapActivity activity, GeocodeCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onResponse(GeocodeResponse response) {
        LatLng position = null;
        List<Map<String, Object>> results = response.getResults();
        if (results != null && !results.isEmpty()) {
            // Results arrive as untyped maps, so each level is cast. A missing geometry or
            // location leaves position null instead of throwing.
            Map<?, ?> geometry = (Map<?, ?>) results.get(0).get("geometry");
            Map<?, ?> location = geometry == null ? null : (Map<?, ?>) geometry.get("location");
            if (location != null) {
                // Casting through Number accepts any numeric type: an Integer 40 becomes 40.0.
                position = new LatLng(((Number) location.get("lat")).doubleValue(), ((Number) location.get("lng")).doubleValue());
            }
        }
        // With no callback the result is dropped.
        if (callback != null) {
            callback.onLocationResolved(position);
        }
    }
}
