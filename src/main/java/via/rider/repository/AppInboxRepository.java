package via.rider.repository;

import android.content.Context;

/** The delivery time of the newest inbox message the rider has seen; newer ones count as unread. */
public class AppInboxRepository extends BaseRepository {

    private static final String LAST_DELIVERY = "via.rider.repository.LAST_DELIVERY_TIMESTAMP";

    public AppInboxRepository(Context context) {
        super(context, "via.rider.repository.APP_INBOX_PREFS");
    }

    public long getLastDeliveryTimestamp() {
        return getLong(LAST_DELIVERY, 0L);
    }

    public void saveLastDeliveryTimestamp(long timestamp) {
        setLong(LAST_DELIVERY, timestamp);
    }
}
