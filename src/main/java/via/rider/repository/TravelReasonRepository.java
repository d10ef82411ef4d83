package via.rider.repository;

import android.content.Context;

/** The travel reason the rider gave last. */
public class TravelReasonRepository extends BaseRepository {

    private static final String LAST_TRAVEL_REASON = "via.rider.repository.LAST_TRAVEL_REASON";

    public TravelReasonRepository(Context context) {
        super(context, "via.rider.repository.TRAVEL_REASON_PREFS");
    }

    /** Null when none was given. */
    public String getLastTravelReason() {
        return getString(LAST_TRAVEL_REASON, null);
    }

    public void saveLastTravelReason(String reason) {
        setString(LAST_TRAVEL_REASON, reason);
    }
}
