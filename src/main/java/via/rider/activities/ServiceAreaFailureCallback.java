package via.rider.activities;

import com.google.android.gms.maps.model.LatLng;
import via.rider.frontend.error.APIError;
import via.rider.frontend.listener.ErrorListener;

/**
 * The zone request failed: the map goes to the chosen position, as when the zone has no locations.
 */
class ServiceAreaFailureCallback implements ErrorListener {
    final MapActivity activity;
    final LatLng defaultLocation;

    ServiceAreaFailureCallback(MapActivity activity, LatLng defaultLocation) {
        this.activity = activity;
        this.defaultLocation = defaultLocation;
    }

    @Override
    public void onErrorResponse(APIError error) {
        activity.hideProgressLayout();
        activity.animateCameraTo(defaultLocation, null);
    }
}
