package via.rider.activities;

import via.rider.dialog.TravelReasonDialog;
import via.rider.frontend.entity.ride.TravelReasonDetails;
import via.rider.model.AddressEntity;

/**
 * The rider's travel reason for a validated prescheduled ride: the reason is kept (the booking
 * sends it) and the ride is booked; cancelling drops the booking flow.
 */
class TravelReasonListener implements TravelReasonDialog.Listener {
    final MapRideValidationListener owner;
    final AddressEntity address;

    TravelReasonListener(MapRideValidationListener owner, AddressEntity address) {
        this.owner = owner;
        this.address = address;
    }

    @Override
    public void onTravelReasonSelected(TravelReasonDetails reason) {
        owner.activity.travelReasonRepository.saveLastTravelReason(reason.getName());
        owner.sendRideSession(address);
    }

    @Override
    public void onTravelReasonCancelled() {
        owner.activity.resetBookingFlow();
    }
}
