/*
 * Once credentials are available, shows the progress layout and sends a manual-selection
 * whitelists request. The request is for the chosen service polygon as a dropoff, using the
 * activity's city id and geocoder. The given response listener and book-flow error listener
 * receive its outcome.
 */
package via.rider.activities;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.location.LocationType;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.ManualSelectionWhitelistsRequest;
import via.rider.listeners.ResultCallback;

class RideDropoffCallback implements ResultCallback<Credentials> {

    final MapActivity mapActivity;
    final ServicePolygon marker;
    final ResponseListener listener;
    final MapActivity.BookFlowErrorListener mapCallback;

    RideDropoffCallback(MapActivity mapActivity, ServicePolygon marker, ResponseListener listener,
                        MapActivity.BookFlowErrorListener mapCallback) {
        this.mapActivity = mapActivity;
        this.marker = marker;
        this.listener = listener;
        this.mapCallback = mapCallback;
    }

    @Override
    public void onResult(Credentials credentials) {
        mapActivity.showProgressLayout();
        // intValue unboxes the polygon id, so the marker needs a non-null id.
        new ManualSelectionWhitelistsRequest(credentials,
                marker.getId().intValue(),
                mapActivity.getCityId(),
                mapActivity.getGeocoder(),
                LocationType.DROPOFF,
                listener,
                mapCallback).send();
    }
}
