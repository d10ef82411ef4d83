/*
 * Handles timeslot loading results for MapActivity. When slots arrive and the ride controller is
 * ready, the pending ride is handed to the controller, and its availability reply either advances
 * the ride flow or re-enables the views. Every path ends with dropoff suggestions disabled; on the
 * two error dialogs this happens only when the dialog is clicked.
 */
package via.rider.activities;

import via.rider.frontend.error.APIError;
import via.rider.managers.TabbedTimeslots;
import via.rider.util.DialogUtils;

import viavan.rider.R;

class TimeslotsCallbackAdapter implements TabbedTimeslots.TimeslotCallback {

    final MapActivity activity;

    TimeslotsCallbackAdapter(MapActivity mapActivity) {
        this.activity = mapActivity;
    }

    @Override
    public void onTimeslotsLoaded() {
        MapActivity.log.debug("Prescheduling: got timeslots");
        // A missing or not-ready controller is reported as a generic server error.
        if (activity.rideController != null && activity.rideController.isReady()) {
            activity.rideController.handlePendingRide(activity.pendingRideInfo,
                    (Boolean available) -> {
                        if (available)
                            activity.updateRideFlowState(true);
                        else
                            activity.enableViewsAfterPickupDropoffSet();
                        activity.setDropoffSuggestionsEnabled(false);
                    });
        }
        else
            activity.replaceDialog(DialogUtils.showErrorDialog(activity, activity.getString(R.string.error_server),
                    (dialog, which) -> activity.setDropoffSuggestionsEnabled(false)
                    ));
    }

    @Override
    public void onTimeslotsError(APIError error) {
        MapActivity.log.error("Prescheduling: error when getting timeslots", error);
        activity.replaceDialog(activity.showErrorDialog(error, (dialog, which) ->
                activity.setDropoffSuggestionsEnabled(false)));
    }
}
