package via.rider.activities;

import com.google.android.gms.maps.model.LatLng;

import via.rider.listeners.SdkMonitorPlacementTask;

/** Once the map has moved to the tapped point of interest, it becomes the pickup or drop-off. */
class PoiMarkerSelectionCallback implements SdkMonitorPlacementTask {
    final MapActivity activity;
    final LatLng position;
    final String label;

    PoiMarkerSelectionCallback(MapActivity activity, LatLng position, String label) {
        this.activity = activity;
        this.position = position;
        this.label = label;
    }

    @Override
    public void onFinished() {
        activity.setPickupDropoff(position, label);
    }
}
