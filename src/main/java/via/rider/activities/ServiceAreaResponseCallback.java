/*
 * Handles the manual-selection whitelist response by hiding the activity's progress layout and
 * moving the map camera. When the service is active and has whitelisted locations, the camera goes
 * to the first one; otherwise it goes to the default location given at construction.
 */
package via.rider.activities;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import via.rider.frontend.entity.ride.WhitelistLocation;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;

class ServiceAreaResponseCallback implements ResponseListener<ManualSelectionWhitelistsResponse> {

    final MapActivity activity;
    final LatLng defaultLocation;

    ServiceAreaResponseCallback(MapActivity activity, LatLng defaultLocation) {
        this.activity = activity;
        this.defaultLocation = defaultLocation;
    }

    @Override
    public void onResponse(ManualSelectionWhitelistsResponse response) {
        activity.hideProgressLayout();
        if (response.isServiceActive()) {
            List<WhitelistLocation> locations = response.getLocations();
            // A null or empty list falls back to defaultLocation, just as an inactive service
            // does. Only index 0 is used, so the list order picks the target.
            if (locations != null && !locations.isEmpty()) {
                LatLng position = new LatLng(locations.get(0).getLatlng().getLat(),
                        locations.get(0).getLatlng().getLng());
                activity.animateCameraTo(position, null);
            } else {
                activity.animateCameraTo(defaultLocation, null);
            }
        } else {
            activity.animateCameraTo(defaultLocation, null);
        }
    }
}
