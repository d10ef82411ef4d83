package via.rider.activities;

import via.rider.frontend.error.APIError;
import via.rider.frontend.listener.ErrorListener;

/**
 * The manual selection whitelists could not be loaded: the progress is hidden and the error shown.
 */
class ManualSelectionCallback implements ErrorListener {
    final MapActivity activity;

    ManualSelectionCallback(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(APIError error) {
        activity.hideProgressLayout();
        activity.showErrorDialog(error, null);
    }
}
