/*
 * Keeps one boolean per ride under the prefix followed by the ride id, so ride 42 gets its own key
 * ending in 42; a ride never marked reads false.
 */
package via.rider.repository;

import android.content.Context;

/** The rides whose feedback was sent. */
public class RideFeedbackRepository extends BaseRepository {

    private static final String SENT_PREFIX = "via.rider.repository.FEEDBACK_SENT.";

    public RideFeedbackRepository(Context context) {
        super(context, "via.rider.repository.RIDE_FEEDBACK_PREFS");
    }

    public void setFeedbackSent(Long rideId) {
        setBoolean(SENT_PREFIX + rideId, true);
    }

    public boolean isFeedbackSent(Long rideId) {
        return getBoolean(SENT_PREFIX + rideId, false);
    }
}
