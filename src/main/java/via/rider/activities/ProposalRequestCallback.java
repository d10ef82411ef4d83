/*
 * Once credentials are available, it locks the pickup and drop-off views, shows progress, loads
 * city data for the pickup coordinates, and sends a ride proposal request from the load callback.
 */
package via.rider.activities;

import via.rider.controllers.RideMarkerPresenter;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.listeners.ResultCallback;
import via.rider.model.FailureInvestigation;
import via.rider.frontend.entity.location.CoordinatePair;

class ProposalRequestCallback implements ResultCallback<Credentials> {
    final MapActivity mapActivity;

    ProposalRequestCallback(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onResult(Credentials credentials) {
        MapActivity.log.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 4");
        // Views are disabled and progress is shown before the asynchronous city fetch starts, so
        // both are already in place while the request is prepared.
        mapActivity.disableViewsForPickupDropoff();
        mapActivity.showProgressLayout();

        MapActivity.log.debug("BOOK_FLOW, onAddress: send proposal request");
        mapActivity.fetchCityIfOnline(new CoordinatePair(mapActivity.pickupLatLng.latitude, mapActivity.pickupLatLng.longitude), loaded -> {
            RideMarkerPresenter passengersController = mapActivity.passengersController;
            // The proposal is sent only from inside the fetch callback, after city handling. If
            // there is no passengers controller, the passenger count falls back to 1. The
            // credentials come from this callback's own argument.
            mapActivity.sendProposalRequest(credentials, false, (passengersController != null) ? passengersController.getPassengersCount() : 1);

        }, new FailureInvestigation(ProposalRequestCallback.class, "requestProposal"));
    }
}
