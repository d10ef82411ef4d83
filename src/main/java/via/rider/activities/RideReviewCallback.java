/*
 * Receives the outcome of the post-ride rating dialog for the ride in the parcel. A submission
 * logs analytics, starts tip payment when a tip was chosen, stores the rating on the map activity
 * and sends the feedback. A dismissal marks feedback as sent, clears the rider's stored feedback
 * ride and runs the activity's failed-feedback path. Both paths drop the ride from the ride
 * repository when that repository exists.
 */
package via.rider.activities;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.List;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.FeedbackAnswer;
import via.rider.listeners.RideRateListener;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.UserHelpInfo;
import via.rider.repository.RideRepository;
import via.rider.util.Analytics;
import via.rider.util.RideReviewHelper;

class RideReviewCallback implements RideRateListener {
    final MapActivity mapActivity;
    final RideFeedbackParcel parcel;

    RideReviewCallback(MapActivity mapActivity, RideFeedbackParcel parcel) {
        this.mapActivity = mapActivity;
        this.parcel = parcel;
    }

    @Override
    public void onRateSubmit(@Nullable Integer rate,
                             @Nullable String message,
                             @Nullable List<FeedbackAnswer> answers,
                             @Nullable Integer tipPercents,
                             @Nullable Integer tipCents,
                             @Nullable String currency,
                             @Nullable String referenceNumber,
                             @NonNull String appVersion,
                             @Nullable Boolean optOut) {
        MapActivity.log.debug("onRateSubmit");
        // review_rating uses String.valueOf, so a null rate is logged as the text "null".
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("ride_id", String.valueOf(parcel.getRideId()));
        attributes.put("review_skipped", "no");
        attributes.put("review_rating", String.valueOf(rate));
        Analytics.logEventWithAttributes("RideReview", MParticle.EventType.Other, attributes);

        // Either tip form starts tip submission. In that case progress stays visible and the ride
        // dialog is marked in progress; with no tip, progress is hidden right away.
        if (tipPercents != null || tipCents != null) {
            mapActivity.showProgressLayout();
            mapActivity.rideDialog.setInProgress(true);
            mapActivity.submitTipping(tipPercents, tipCents, referenceNumber, appVersion);
        } else {
            mapActivity.hideProgressLayout();
        }

        // A null rate becomes 0 before the helper is notified.
        mapActivity.feedbackRating = rate != null ? rate : 0;
        RideReviewHelper.onRatingSubmitted(mapActivity);

        Analytics.logEvent("Review rating");
        // Feedback is submitted through a RideReviewSubmitAction that carries this callback, the
        // chosen answers, the rate and the message.
        mapActivity.submitFeedback(new RideReviewSubmitAction(this, answers, rate, message));

        HashMap<String, String> reviewParams = new HashMap<>();
        reviewParams.put("ride_id", String.valueOf(parcel.getRideId()));
        reviewParams.put("ride_rating", String.valueOf(rate));
        // The label count is 0 when answers is null. written_review is True only for a non-empty
        // message, and tip_added only for a non-empty reference number.
        reviewParams.put("num_of_labels_chosen", String.valueOf((answers != null) ? answers.size() : 0));
        reviewParams.put("written_review", TextUtils.isEmpty(message) ? "False" : "True");
        // The currency argument is what gets logged as selected_tip_value. Both this entry and
        // opt_out_tip are added only when their argument is non-null.
        if (currency != null) {
            reviewParams.put("selected_tip_value", currency);
        }
        if (optOut != null) {
            reviewParams.put("opt_out_tip", optOut ? "Yes" : "No");
        }
        reviewParams.put("tip_added", (TextUtils.isEmpty(referenceNumber) ? "False" : "True"));
        Analytics.logEventWithAttributes("ride_review_submitted", MParticle.EventType.Other, reviewParams);

        RideRepository rideRepository = mapActivity.rideRepository;
        // The activity's repository field is checked for null, so the ride is dropped only when a
        // repository is present.
        if (rideRepository != null) {
            rideRepository.dropIfExist(parcel.getRideId());
        }
    }

    @Override
    public void onRateDismissed() {
        MapActivity.log.debug("onRateDismissed");

        // The ride is marked as feedback-sent even though no rating was given.
        mapActivity.rideFeedbackRepository.setFeedbackSent(parcel.getRideId());

        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("ride_id", String.valueOf(parcel.getRideId()));
        attributes.put("review_skipped", "yes");
        // A skipped review is logged with a rating of -1.
        attributes.put("review_rating", "-1");
        Analytics.logEventWithAttributes("RideReview", MParticle.EventType.Other, attributes);

        mapActivity.feedbackSent = true;

        // Without stored credentials there is no rider id, so the help-info step is skipped. With
        // credentials and existing help info, the saved feedback ride id is reset to -1 and
        // written back.
        Credentials credentials = mapActivity.credentialsRepository.getCredentials().orElse(null);
        if (credentials != null) {
            long riderId = credentials.getId();
            UserHelpInfo userHelpInfo = mapActivity.userHelpInfoRepository.getUserHelpInfoById(riderId);
            if (userHelpInfo != null) {
                userHelpInfo.setFeedbackRideId(-1L);
                mapActivity.userHelpInfoRepository.updateUserHelpInfo(
                        riderId,
                        userHelpInfo
                );
            }
        }

        // The failed-feedback handler runs after the sent flags and help info are updated.
        mapActivity.onRideFeedbackResultFailed();

        RideRepository rideRepository = mapActivity.rideRepository;
        if (rideRepository != null) {
            rideRepository.dropIfExist(parcel.getRideId());
        }

        Analytics.logEventWithAttribute("ride_review_x_button_click",
                "ride_id",
                String.valueOf(parcel.getRideId()),
                MParticle.EventType.Other);
    }
}
