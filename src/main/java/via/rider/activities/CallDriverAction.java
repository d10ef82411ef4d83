package via.rider.activities;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request.DriverCallRequest;
import via.rider.listeners.ResultCallback;

/** Asks the driver of the current ride to call the rider and shows what the server says. */
class CallDriverAction implements ResultCallback<Credentials> {
    final MapActivity activity;

    CallDriverAction(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Credentials credentials) {
        new DriverCallRequest(credentials, activity.getCityId(), activity.getClientDetails(),
                response -> activity.showDriverCallInfo(response.getDriverCallInfo()),
                error -> activity.showErrorDialog(error, null)).send();
    }
}
