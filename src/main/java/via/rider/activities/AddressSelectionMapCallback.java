package via.rider.activities;

import via.rider.listeners.SdkMonitorPlacementTask;

/** The map has moved to an address picked in the search: the pin may be dragged again. */
class AddressSelectionMapCallback implements SdkMonitorPlacementTask {
    final MapActivity activity;

    AddressSelectionMapCallback(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        activity.getMapController().setPinEnabled(true);
    }
}
