package via.rider.controllers;

import com.google.android.gms.maps.model.LatLng;

import via.rider.components.map.DropoffSuggestionsView;
import via.rider.frontend.entity.location.ServicePolygon;

/** Dropoff suggestions shown under the pickup bar while a pickup is set and no dropoff is. */
public class DropoffSuggestionsController extends PickupController {

    public DropoffSuggestionsController(DropoffSuggestionsView view) {
        super(view);
    }

    public void checkDropoffSuggestions(LatLng pickup, ServicePolygon pickupLocation, LatLng dropoff, CameraMover mover) {
        if (pickup != null && dropoff == null) {
            showDropoffSuggestions(pickup, pickupLocation, 0f, mover);
        } else {
            hideDropoffSuggestions();
        }
    }

    public void hide() {
        hideDropoffSuggestions();
    }
}
