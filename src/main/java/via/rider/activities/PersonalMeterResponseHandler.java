/*
 * Handles the personal meter info reply for a request sent by RideRequestCallback, reaching
 * MapActivity through that callback.
 */
package via.rider.activities;

import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.PersonalMeterInfoResponse;

class PersonalMeterResponseHandler implements ResponseListener<PersonalMeterInfoResponse> {

    final RideRequestCallback owner;

    PersonalMeterResponseHandler(RideRequestCallback owner){
        this.owner = owner;
    }

    @Override
    public void onResponse(PersonalMeterInfoResponse response) {
        // The progress layout is hidden even on a null response; a null response only skips
        // passing the info on.
        owner.activity.hideProgressLayout();
        if (response != null) {
            owner.activity.receivePersonalMeterInfo(response.getPersonalMeterInfo());
        }
    }
}
