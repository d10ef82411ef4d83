/*
 * Processes heartbeat responses for the street view screen. When a response carries a ride with a
 * pickup location, it records the ride id on the activity. An ACCEPTED ride then shows the
 * pickup's short description, and any other status finishes the activity.
 */
package via.rider.activities;

import via.rider.frontend.entity.location.RideLocation;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.HeartBeatResponse;

class HeartBeatResponseHandler implements ResponseListener<HeartBeatResponse> {

    final SendHeartBeatCallback owner;

    HeartBeatResponseHandler(SendHeartBeatCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(HeartBeatResponse response) {
        StreetViewActivity.logger.debug("HB Response: " + response);
        RideDetails rideDetails = response.getCurrentRideDetails();
        // Each link from ride details to pickup location is checked, so a response missing any of
        // them changes nothing.
        if (rideDetails != null && rideDetails.getRideInfo() != null
                && rideDetails.getRideInfo().getPickup() != null
                && rideDetails.getRideInfo().getPickup().getLocation() != null) {
            StreetViewActivity.logger.debug("Ride status = " + null);

            owner.parent.activity.rideId = rideDetails.getRideId();

            RideStatus rideStatus = rideDetails.getRideStatus();

            RideLocation pickupLocation = rideDetails.getRideInfo().getPickup().getLocation();

            // Calling equals on the constant sends a null status to the finish branch instead of
            // throwing.
            if (RideStatus.ACCEPTED.equals(rideStatus)) {
                owner.parent.activity.pickupAddressText.setText(pickupLocation.getShortDescription());
            } else {
                StreetViewActivity.logger.debug("Finish Street View activity");
                owner.parent.activity.finish();
            }
        }
    }
}
