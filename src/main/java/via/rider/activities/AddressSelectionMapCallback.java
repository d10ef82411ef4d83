package via.rider.activities;

import com.google.android.gms.maps.model.LatLng;

import via.rider.controllers.map.MapHelper;

/** The map has moved to an address picked in the search: the pin may be dragged again. */
class AddressSelectionMapCallback implements MapHelper.MapCallback {
    final MapActivity activity;

    AddressSelectionMapCallback(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapMoved(LatLng center) {
        activity.getMapController().setPinEnabled(true);
    }
}
