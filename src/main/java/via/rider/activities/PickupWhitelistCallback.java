/*
 * Handles the pickup whitelist reply for a PickupRideCallback. When service is active, it copies
 * the callback's ride into MapActivity as the pickup location, marks PICKUP as the active route,
 * stores the returned locations and shows the selection list. Otherwise it shows the
 * inactive-service header and body in a confirm dialog. The activity fields are assigned before
 * showLocationSelection, so the selection screen sees the new pickup state.
 */
package via.rider.activities;

import via.rider.frontend.entity.location.LocationType;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;

class PickupWhitelistCallback implements ResponseListener<ManualSelectionWhitelistsResponse> {
    final PickupRideCallback owner;

    PickupWhitelistCallback(PickupRideCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(ManualSelectionWhitelistsResponse response) {
        MapActivity.log.debug("onSetPickUp ManualSelectionWhitelistsRequest: " + response.getLocations().toString());
        if (response.isServiceActive()) {
            MapActivity parent = owner.activity;
            parent.pickupLocation = owner.ride;
            parent.activeRoute = LocationType.PICKUP;
            parent.availableProducts = response.getLocations();
            parent.showLocationSelection(LocationType.PICKUP, parent.availableProducts);
        } else {
            owner.activity.showConfirmDialog(response.getServiceInactiveErrorHeader(), response.getServiceInactiveErrorBody());
        }
    }
}
