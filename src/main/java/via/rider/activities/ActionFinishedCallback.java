package via.rider.activities;

import via.rider.listeners.SdkMonitorPlacementTask;
import via.rider.model.AddressEntity;

class ActionFinishedCallback implements SdkMonitorPlacementTask {

    final MapActivity mapActivity;
    final String text;

    ActionFinishedCallback(MapActivity mapActivity, String text) {
        this.mapActivity = mapActivity;
        this.text = text;
    }

    /**
     * Gestures are re-enabled only after the dropoff call. The map's current address is used
     * only when no text was given.
     */
    @Override
    public void onFinished() {
        MapActivity.log.debug("Animation finished after dropoff selected");
        if (text != null) {
            mapActivity.onDropoffSelected(new AddressEntity(text, text, text));
        } else {
            mapActivity.onDropoffSelected(mapActivity.getMapController().getCurrentAddress());
        }
        mapActivity.mapGestures.setGesturesEnabled(true);
    }
}
