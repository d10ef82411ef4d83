/*
 * Reacts to the rider confirming or rejecting the pickup at latLng. It updates the passengers
 * bubble and the map state, then records the outcome on the passengers controller.
 */
package via.rider.activities;

import com.google.android.gms.maps.model.LatLng;

import via.rider.listeners.BooleanCallback;

class PickupConfirmCallback implements BooleanCallback {
    final MapActivity mapActivity;
    final LatLng latLng;

    PickupConfirmCallback(MapActivity mapActivity, LatLng latLng) {
        this.mapActivity = mapActivity;
        this.latLng = latLng;
    }

    @Override
    public void onResult(boolean isPickupConfirmed) {
        // On confirmation, if the pickup is still editable, a location inside a known zone resets
        // the ride session, and a location outside every zone resets the camera instead.
        if (isPickupConfirmed) {
            mapActivity.passengersBubble.setText(mapActivity.passengersController.getPassengersText());
            if (mapActivity.isPickupDropoffEditable()) {
                if (mapActivity.findZoneForLocation(latLng, mapActivity.getMapFragment().getZones()) != null) {
                    mapActivity.resetRideSession();
                } else {
                    mapActivity.resetMapCamera();
                }
            }
        } else if (mapActivity.isPickupDropoffEditable() && mapActivity.findZoneForLocation(latLng, mapActivity.getMapFragment().getZones()) == null) {
            // On rejection, only an editable pickup outside every zone resets the camera. A
            // rejected pickup inside a zone leaves the map unchanged.
            mapActivity.resetMapCamera();
        }
        // Runs for both outcomes, after the map handling above.
        mapActivity.passengersController.setPickupConfirmed(isPickupConfirmed);
    }
}
