package via.rider.repository;

import android.content.Context;

/** When the newest inbox message seen was delivered. */
public class AppInboxRepository extends BaseRepository {

    private static final String LAST_DELIVERY_TIMESTAMP = "via.rider.repository.LAST_DELIVERY_TIMESTAMP";

    public AppInboxRepository(Context context) {
        super(context, "via.rider.repository.APP_INBOX_PREFS");
    }

    /** 0 when no message was seen yet. */
    public long getLastDeliveryTimestamp() {
        return getLong(LAST_DELIVERY_TIMESTAMP, 0);
    }

    public void saveLastDeliveryTimestamp(long timestamp) {
        setLong(LAST_DELIVERY_TIMESTAMP, timestamp);
    }
}
