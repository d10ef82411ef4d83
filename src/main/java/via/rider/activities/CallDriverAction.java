package via.rider.activities;

import via.rider.eventbus.event.RideSupplierEvent;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.listeners.ResultCallback;

/** Calls the driver of the current ride. */
class CallDriverAction implements ResultCallback<Credentials> {
    final MapActivity activity;

    CallDriverAction(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Credentials credentials) {
        new PhoneNumberAction(activity, new RideSupplierEvent(activity.getCurrentRideSupplier())).onResult(credentials);
    }
}
