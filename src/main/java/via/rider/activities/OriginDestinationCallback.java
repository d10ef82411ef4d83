package via.rider.activities;

import com.google.android.gms.maps.GoogleMap;

/**
 * Once the camera fits the route, the map state is redrawn.
 */
class OriginDestinationCallback implements GoogleMap.CancelableCallback {
    final MapActivity activity;

    OriginDestinationCallback(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.refreshMapState();
    }

    @Override
    public void onCancel() {
        activity.refreshMapState();
    }
}
