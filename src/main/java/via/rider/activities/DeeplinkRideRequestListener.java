/*
 * Finishes a ride request that started from a deeplink once its address is resolved. It updates
 * the map's destination and marker, then, inside the callback passed to moveCamera, fills in the
 * address text and starts the booking path.
 */
package via.rider.activities;

import android.text.TextUtils;

import via.rider.listeners.AddressCallback;
import via.rider.model.AddressEntity;
import via.rider.model.ProposalDeeplink;

class DeeplinkRideRequestListener implements AddressCallback {

    final MapActivity activity;
    final ProposalDeeplink deeplink;

    DeeplinkRideRequestListener(MapActivity activity, ProposalDeeplink deeplink){
        this.activity = activity;
        this.deeplink = deeplink;
    }

    @Override
    public void onAddressResolved(AddressEntity addressEntity) {
        activity.onDestinationChanged(addressEntity);
        activity.getMapHelper().setDestinationMarker(activity.dropoffLatLng);
        activity.getMapHelper().moveCamera(activity.dropoffLatLng, "", false, 0, () -> {
            if (deeplink.isPickup()) {
                activity.getPickupDropoffController().setPickupText(deeplink.getAddress());
            } else {
                // For a dropoff, the resolved address name is used when it is non-empty; otherwise
                // the raw deeplink address is shown.
                activity.getPickupDropoffController().setDropoffText(
                        !TextUtils.isEmpty(addressEntity.getName()) ? addressEntity.getName()
                                : deeplink.getAddress());
            }
            activity.proposalDeeplink = deeplink;
            activity.sendAnalyticsEvent("Request ride", null);
            // Exactly one path runs. A scheduled ride is validated first; otherwise a block on
            // on-demand booking only refreshes the ride details; a proposal is requested only when
            // neither applies.
            if (activity.rideController != null
                    && activity.rideController.getScheduledRide() != null) {
                activity.requestPrescheduledRideValidation(false);
            } else if (activity.featureToggles.shouldBlockOnDemandBooking()) {
                activity.refreshRideDetails();
            } else {
                activity.requestProposal("setDeeplinkDropoff");
            }
        });
    }
}
