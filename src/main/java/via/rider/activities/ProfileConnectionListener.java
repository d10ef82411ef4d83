/*
 * On a city load, asks ProfileActivity to send its request, tagging it with this class and an
 * "onApiClientConnectionFailed" label; the call happens whether or not loaded is true.
 */
package via.rider.activities;

import via.rider.listeners.CityLoadCallback;
import via.rider.model.FailureInvestigation;

class ProfileConnectionListener implements CityLoadCallback {

    final ProfileActivity activity;

    ProfileConnectionListener(ProfileActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCityLoaded(boolean loaded) {
        activity.sendRequest(
                new FailureInvestigation(
                        ProfileConnectionListener.class,
                        "onApiClientConnectionFailed"
                )
        );
    }
}
