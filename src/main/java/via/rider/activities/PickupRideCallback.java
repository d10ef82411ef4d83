package via.rider.activities;

import via.rider.listeners.ResultCallback;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.LocationType;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.request.ManualSelectionWhitelistsRequest;

/**
 * Once credentials are available, this requests the manual pickup whitelists for the ride. Success
 * goes to PickupWhitelistCallback and failure to a ManualSelectionCallback bound to this activity.
 */
class PickupRideCallback implements ResultCallback<Credentials> {
    final MapActivity activity;
    final RideInfo ride;

    PickupRideCallback(MapActivity activity, RideInfo ride) {
        this.activity = activity;
        this.ride = ride;
    }

    @Override
    public void onResult(Credentials result) {
        new ManualSelectionWhitelistsRequest(result, ride.getId(),
            activity.getClientDetails(), activity.getCityId(), LocationType.PICKUP,
            new PickupWhitelistCallback(this),
            new ManualSelectionCallback(activity)).send();
    }
}
