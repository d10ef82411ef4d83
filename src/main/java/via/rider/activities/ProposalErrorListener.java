package via.rider.activities;

import via.rider.frontend.error.APIError;
import via.rider.frontend.listener.ErrorListener;

/**
 * The proposal request failed: the progress is hidden and the error shown; the booking sheet comes back on OK.
 */
class ProposalErrorListener implements ErrorListener {
    final MapActivity activity;

    ProposalErrorListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(APIError error) {
        activity.hideProgressLayout2();
        activity.showErrorDialog(error, (dialog, which) -> activity.showRideSheetIfNotRiding());
    }
}
