/*
 * Reacts to the outcome of loading prebooking timeslots for the map activity. On success it resets
 * the selection, hides progress, locks map gestures and refreshes the ride addresses. If the ride
 * controller is active, it then applies the timeslots and reports the result to an optional
 * callback. On failure the API error goes to ErrorResponseListener.
 */
package via.rider.activities;

import via.rider.controllers.BasePresenter;
import via.rider.controllers.PrebookedController;
import via.rider.listeners.ResultCallback;
import via.rider.fragments.MapFragment;
import via.rider.frontend.error.APIError;
import via.rider.managers.TabbedTimeslots;
import via.rider.model.RideState;

class PrescheduleCallback implements TabbedTimeslots.TimeslotCallback {

    final MapActivity activity;
    /**
     * May be null; when present, it receives the Boolean success of applying the timeslots.
     */
    final ResultCallback callback;

    PrescheduleCallback(MapActivity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onTimeslotsLoaded() {
        MapActivity.log.info("Prescheduling: timeslots loaded");
        activity.clearTimeslotSelection(null);
        activity.hideProgressLayout();

        final MapFragment mapFragment = activity.getMapFragment();
        if (mapFragment != null) {
            mapFragment.disableGestures(true);
        }
        activity.updateRideAddresses(activity.originAddressForProposal, activity.addressLine3);
        activity.bookFlowWaiting = false;
        activity.destinationButtonsClickable = true;

        final BasePresenter presenter = activity.rideController;
        if (presenter != null && presenter.isActive()) {
            final PrebookedController controller = activity.rideController;
            final TabbedTimeslots timeslots = activity.pendingRideInfo;
            // Success moves the ride flow forward and failure re-enables the pickup and dropoff
            // views; both outcomes turn dropoff suggestions off.
            controller.applyTimeslots(timeslots, success -> {
                if (success) {
                    activity.updateRideFlowState(true);
                } else {
                    activity.enableViewsAfterPickupDropoffSet();
                }

                activity.setDropoffSuggestionsEnabled(false);
                if (callback != null) {
                    callback.onResult(success);
                }
            });
        }

        // Set right after applyTimeslots is requested, without waiting for its result, and also
        // when no active controller exists.
        activity.rideState = RideState.REQUESTED_RIDE;
        activity.bookingInProgress = false;
    }

    /**
     * Error callback
     * @param e APIError
     */
    @Override
    public void onTimeslotsError(APIError e) {
        MapActivity.log.info("Prescheduling: can't load timeslots");
        new ErrorResponseListener(activity).onErrorResponse(e);
    }
}
