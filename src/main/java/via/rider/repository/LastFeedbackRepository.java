package via.rider.repository;

import android.content.Context;

/** The last ride asked for feedback and a feedback still to be sent. */
public class LastFeedbackRepository extends BaseRepository {

    private static final String LAST_RIDE_ID = "via.rider.repository.LAST_FEEDBACK_RIDE_ID";
    private static final String PENDING_FEEDBACK_RIDE_ID = "via.rider.repository.PENDING_FEEDBACK_RIDE_ID";

    public LastFeedbackRepository(Context context) {
        super(context, "via.rider.repository.LAST_FEEDBACK_PREFS");
    }

    /** -1 when no ride was asked yet, so the result can be compared without a null check. */
    public Long getLastRideId() {
        return getLong(LAST_RIDE_ID, -1L);
    }

    public void setLastRideId(Long rideId) {
        setLong(LAST_RIDE_ID, rideId);
    }

    /** Null when no feedback is pending. */
    public Long getPendingFeedbackRideId() {
        return preferences.contains(PENDING_FEEDBACK_RIDE_ID) ? getLong(PENDING_FEEDBACK_RIDE_ID, 0) : null;
    }

    public void clearPendingFeedbackRideId() {
        preferences.edit().remove(PENDING_FEEDBACK_RIDE_ID).apply();
    }
}
