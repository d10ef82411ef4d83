/*
 * Reacts to a city load by asking the owning BaseEditCardActivity to reload its profile, tagging
 * the call with this class and an "onApiClientConnectionFailed" label; it does so whether or not
 * loaded is true.
 */
package via.rider.activities;

import via.rider.listeners.CityLoadCallback;
import via.rider.model.FailureInvestigation;

class ConnectionFailedListener implements CityLoadCallback {

    final BaseEditCardActivity owner;

    ConnectionFailedListener(BaseEditCardActivity owner){
        this.owner = owner;
    }

    @Override
    public void onCityLoaded(boolean loaded) {
        owner.reloadProfile(
                new FailureInvestigation(
                        ConnectionFailedListener.class,
                        "onApiClientConnectionFailed"
                )
        );
    }
}
