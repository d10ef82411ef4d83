/*
 * Bridges a background connection to a city fetch. When the connection yields a coordinate, it
 * passes that coordinate to the owner's fetchCityIfOnline together with the city-load callback and
 * FailureInvestigation captured at construction, so both survive until the connection completes.
 */
package via.rider.activities;

import via.rider.listeners.CityLoadCallback;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.model.FailureInvestigation;
import via.rider.util.BackgroundExecutor;

class ProfileResultHandler implements BackgroundExecutor.ConnectionCallback {

    final ViaRiderActivity owner;
    final CityLoadCallback callback;
    final FailureInvestigation profile;

    ProfileResultHandler(
            ViaRiderActivity owner,
            CityLoadCallback callback,
            FailureInvestigation profile
    ) {
        this.owner = owner;
        this.callback = callback;
        this.profile = profile;
    }

    @Override
    public void onConnected(CoordinatePair coordinate) {
        owner.fetchCityIfOnline(coordinate, callback, profile);
    }
}
