/*
 * Once credentials are available, requests the manual-selection whitelists for pickup within the
 * given service polygon. The polygon id is narrowed to an int. The two listeners passed are
 * PickupWhitelistCallback, built around this callback, and ManualSelectionCallback, built around
 * the activity.
 */
package via.rider.activities;

import via.rider.listeners.ResultCallback;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.LocationType;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.request.ManualSelectionWhitelistsRequest;

class PickupRideCallback implements ResultCallback<Credentials> {
    final MapActivity activity;
    final ServicePolygon ride;

    PickupRideCallback(MapActivity activity, ServicePolygon ride) {
        this.activity = activity;
        this.ride = ride;
    }

    @Override
    public void onResult(Credentials result) {
        new ManualSelectionWhitelistsRequest(result, ride.getId().intValue(),
            activity.getCityId(), activity.getClientDetails(), LocationType.PICKUP,
            new PickupWhitelistCallback(this),
            new ManualSelectionCallback(activity)).send();
    }
}
