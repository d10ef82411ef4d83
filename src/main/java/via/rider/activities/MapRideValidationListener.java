/*
 * Receives the resolved address for a prescheduled ride validation and books the ride, sometimes
 * after a travel reason popup. A result that arrives while bookingInProgress is set is dropped.
 * Otherwise the activity state is reset first. The booking request is built from the stored
 * credentials and the selected timeslot method, kept on the activity as rideSession, then sent.
 */
package via.rider.activities;

import com.mparticle.MParticle;

import via.rider.listeners.AddressCallback;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.model.AddressEntity;
import via.rider.util.Analytics;

class MapRideValidationListener implements AddressCallback {
    final MapActivity activity;
    final Credentials request;

    MapRideValidationListener(MapActivity activity, Credentials request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void onAddressResolved(final AddressEntity address) {
        MapActivity.log.log("requestPrescheduledRideValidation, onAddress: send proposal request");
        if (activity.bookingInProgress) {
            MapActivity.log.log("address was returned after proposal was canceled, ignoring it");
            return;
        }
        activity.resetState("requestPrescheduledRideValidation");
        // When the toggle is off, the booking goes out at once and no impression event is logged.
        if (activity.featureToggles.isShowTravelReasonPopup()) {
            Analytics.logEventOfType("travel_reason_impression", MParticle.EventType.Other);
            activity.showTravelReasonPopup(new TravelReasonListener(this, address));
        } else {
            sendRideSession(address);
        }
    }

    /** Books the validated ride for the resolved address; the session is kept on the activity. */
    void sendRideSession(AddressEntity address) {
        activity.rideSession = activity.createBookRideRequest(request, address,
                null, activity.rideController.getPrebookingViews().getSelectedTimeslotMethod());
        activity.rideSession.send();
    }
}
