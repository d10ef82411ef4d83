package via.rider.activities;

import via.rider.listeners.SdkMonitorPlacementTask;
import via.rider.model.AddressEntity2;

class ActionFinishedCallback implements SdkMonitorPlacementTask {

    final MapActivity mapActivity;
    final String text;

    ActionFinishedCallback(MapActivity mapActivity, String text) {
        this.mapActivity = mapActivity;
        this.text = text;
    }

    /**
     * Gestures are re-enabled only after both dropoff calls. The call with the map's current
     * address runs after the one built from text.
     */
    @Override
    public void onFinished() {
        MapActivity.log.debug("Animation finished after dropoff selected");
        mapActivity.onDropoffSelected(new AddressEntity2(text, text, text));
        mapActivity.onDropoffSelected(mapActivity.getMapController().getCurrentAddress());
        mapActivity.mapGestures.setGesturesEnabled(true);
    }
}
