/*
 * Sends a rating of a ride: the stars, free text and ticked answers, tied to the ride by a
 * RideContext and to an account id. Like PurchaseRequest, it extends BaseRequest, so it keeps the
 * credentials itself and carries no city id. Each value arrives through the Jackson constructor
 * and leaves through a getter under the same key.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.FeedbackAnswer;
import java.util.List;

import via.rider.frontend.entity.ride.RideContext;

public class RideFeedbackRequest extends BaseRequest {

    private final Credentials mCredentials;
    private final Long mAccountId;
    private final RideContext mRideContext;
    private final Integer mRating;
    private final String mFeedbackText;
    /**
     * Stored as the caller gave it, not copied, so later changes to that list show through
     * getAnswers.
     */
    private final List<FeedbackAnswer> mAnswers;

    @JsonCreator
    public RideFeedbackRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("account_id") Long accountId,
            @JsonProperty("ride_context") RideContext rideContext,
            @JsonProperty("rating") Integer rating,
            @JsonProperty("feedback_text") String feedbackText,
            @JsonProperty("answers") List<FeedbackAnswer> answers,
            @JsonProperty("client_details") AddressLookup clientDetails) {
        // Only the client details go up, because BaseRequest has no place for credentials; they
        // are held in mCredentials instead.
        super(clientDetails);
        mCredentials = whosAsking;
        mAccountId = accountId;
        mRideContext = rideContext;
        mRating = rating;
        mFeedbackText = feedbackText;
        mAnswers = answers;
    }

    @JsonProperty("whos_asking")
    public Credentials getCredentials() {
        return mCredentials;
    }

    @JsonProperty("account_id")
    public Long getAccountId() {
        return mAccountId;
    }

    @JsonProperty("ride_context")
    public RideContext getRideContext() {
        return mRideContext;
    }

    /** The stars given; null for none. */
    @JsonProperty("rating")
    public Integer getRating() {
        return mRating;
    }

    @JsonProperty("feedback_text")
    public String getFeedbackText() {
        return mFeedbackText;
    }

    /** The labels ticked, each with the rating it was given under. */
    @JsonProperty("answers")
    public List<FeedbackAnswer> getAnswers() {
        return mAnswers;
    }
}
