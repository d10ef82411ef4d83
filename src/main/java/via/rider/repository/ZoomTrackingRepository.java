package via.rider.repository;

import android.content.Context;

/** Which map zoom actions were already reported. */
public class ZoomTrackingRepository extends BaseRepository {

    public ZoomTrackingRepository(Context context) {
        super(context, "via.rider.repository.ZOOM_TRACKING_PREFS");
    }
}
