package via.rider.activities;

import com.google.android.gms.maps.model.LatLng;

import via.rider.controllers.map.MapHelper;
import via.rider.model.AddressEntity;
import via.rider.model.MarkerType;
import via.rider.repository.entities.PoiEntity;

/** The tapped point of interest becomes the pickup or drop-off, under its marker's label. */
class PoiMarkerSelectionCallback implements MapHelper.PoiSelectionCallback {
    final MapActivity activity;
    final LatLng position;
    final String label;

    PoiMarkerSelectionCallback(MapActivity activity, LatLng position, String label) {
        this.activity = activity;
        this.position = position;
        this.label = label;
    }

    @Override
    public void onPoiSelected(PoiEntity poi, MarkerType type) {
        activity.setLocationType(type);
        if (type == MarkerType.PICKUP) { // the pickup field shows the POI's address
            activity.applyPickupLocation(new AddressEntity(poi.getDescription(), poi.getDescription(), poi.getDescription()));
        }
        activity.setPickupDropoff(position, label);
    }
}
