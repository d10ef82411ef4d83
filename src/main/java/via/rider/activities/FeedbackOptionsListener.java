package via.rider.activities;

import via.rider.dialog.FeedbackOptionsDialog;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.RatingOption;
import via.rider.frontend.request.RideFeedbackDetailsRequest;

/**
 * The option picked after rating a ride goes to the server, whose text the screen then shows (the
 * options dialog closes with the answer); a skip returns to the booking sheet.
 */
class FeedbackOptionsListener implements FeedbackOptionsDialog.Listener {
    final MapActivity activity;
    final long rideId;

    FeedbackOptionsListener(MapActivity activity, long rideId) {
        this.activity = activity;
        this.rideId = rideId;
    }

    @Override
    public void onOptionSelected(RatingOption option) {
        Credentials credentials = activity.getCredentials();
        if (credentials != null) {
            new RideFeedbackDetailsRequest(credentials, activity.getCityId(), activity.getClientDetails(), rideId, option.getTitle(),
                    activity.new RideFeedbackResponseListener(), activity.new RideFeedbackDetailsErrorListener()).send();
        }
    }

    @Override
    public void onSkipped() {
        activity.showRideSheetIfNotRiding();
    }
}
