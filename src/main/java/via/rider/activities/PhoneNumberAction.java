/*
 * Once credentials are available, requests a masked number for the rider's city. On success it
 * starts a call to the driver; on failure it shows an error dialog with no button action.
 */
package via.rider.activities;

import via.rider.eventbus.event.RideSupplierEvent;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request.MaskedPhoneRequest;
import via.rider.listeners.ResultCallback;

/** Gets the driver's masked phone number and calls it for the event's ride supplier. */
class PhoneNumberAction implements ResultCallback<Credentials> {
    final MapActivity activity;
    final RideSupplierEvent event;

    PhoneNumberAction(MapActivity activity, RideSupplierEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void onResult(Credentials credentials) {
        // The request is built and sent at once and nothing is kept, so each result starts a fresh
        // lookup.
        new MaskedPhoneRequest(credentials, activity.getCityId(), activity.getClientDetails(),
                response -> activity.callDriver(response.getMaskedPhone(), event.getRideSupplier()),
                error -> activity.showErrorDialog(error, null)).send();
    }
}
