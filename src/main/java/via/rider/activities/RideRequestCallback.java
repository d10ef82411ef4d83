/*
 * Once credentials are available, builds and sends a personal meter info request for a ride
 * request event, using the event's request data plus the activity's rider id and address lookup.
 */
package via.rider.activities;

import via.rider.eventbus.event.RideRequestEvent;
import via.rider.listeners.ResultCallback;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request.PersonalMeterInfoRequest;

class RideRequestCallback implements ResultCallback<Credentials> {

    final MapActivity activity;
    final RideRequestEvent event;

    RideRequestCallback(MapActivity activity, RideRequestEvent event){
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void onResult(Credentials credentials) {
        // Both handlers receive this callback so they can reach MapActivity, and each hides the
        // progress layout when the reply or error arrives.
        PersonalMeterInfoRequest request = new PersonalMeterInfoRequest(
                event.getRequestData(), credentials, activity.getRiderId(), activity.getAddressLookup(),
                new PersonalMeterResponseHandler(this), new RideRequestErrorHandler(this)
        );
        request.send();
    }
}
