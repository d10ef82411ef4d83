package via.rider.activities;

import via.rider.frontend.entity.location.LocationType;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.ride.WhitelistLocation;
import via.rider.dialog.ManualSelectionDialog;

/** The point picked in the manual selection dialog becomes the pickup or drop-off, in its zone. */
class ManualSelectionListener implements ManualSelectionDialog.SelectionListener {
    final MapActivity activity;
    final ServicePolygon zone;
    final LocationType type;

    ManualSelectionListener(MapActivity activity, ServicePolygon zone, LocationType type) {
        this.activity = activity;
        this.zone = zone;
        this.type = type;
    }

    @Override
    public void onLocationSelected(WhitelistLocation option) {
        activity.onManualSelection(option, zone, type);
    }
}
