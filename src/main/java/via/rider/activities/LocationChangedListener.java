/*
 * Forwards each location update to the map's location-source listener when one is set, then to the
 * map controller. It refreshes the map state when the controller says a refresh is needed.
 */
package via.rider.activities;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

class LocationChangedListener implements LocationListener {

    final BaseMapActivity owner;

    LocationChangedListener(BaseMapActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (owner.locationChangedListener != null) {
            owner.locationChangedListener.onLocationChanged(location);
        }

        owner.getMapController().updateLocation(location);

        if (owner.getMapController().shouldRefresh()) {
            owner.refreshMapState();
        }
    }
}
