/*
 * Runs once credentials are at hand and sends an AddRideFeedbackRequest for the ride id held in
 * the callback's parcel, always with status FINISHED. Success goes to a new RideFeedbackListener
 * of the map activity for that ride id, while the error lambda logs the error and calls
 * onRideFeedbackResultFailed.
 */
package via.rider.activities;

import java.util.List;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.FeedbackAnswer;
import via.rider.frontend.entity.ride.RideContext;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.request.AddRideFeedbackRequest;
import via.rider.listeners.ResultCallback;

/**
 * Sends a finished ride's rating, text and ticked labels. The answer goes to the screen's feedback
 * listener; a failure closes the rating as not sent.
 */
class RideReviewSubmitAction implements ResultCallback<Credentials> {
    final RideReviewCallback callback;
    final List<FeedbackAnswer> answers;
    /**
     * Boxed, so it may be null; it is passed to the request unchanged, like the message and the
     * answers.
     */
    final Integer rate;
    final String message;

    RideReviewSubmitAction(RideReviewCallback callback, List<FeedbackAnswer> answers, Integer rate, String message) {
        this.callback = callback;
        this.answers = answers;
        this.rate = rate;
        this.message = message;
    }

    @Override
    public void onResult(Credentials credentials) {
        MapActivity activity = callback.mapActivity;
        long rideId = callback.parcel.getRideId();
        // The ride id is read from the parcel when credentials arrive, not at construction, and
        // the same id goes into both the RideContext and the feedback listener.
        new AddRideFeedbackRequest(credentials, credentials.getId(), new RideContext(rideId, RideStatus.FINISHED), rate, message, answers,
                activity.getClientDetails(), activity.new RideFeedbackListener(rideId), error -> {
            MapActivity.log.error("Ride feedback error", error);
            activity.onRideFeedbackResultFailed();
        }).send();
    }
}
