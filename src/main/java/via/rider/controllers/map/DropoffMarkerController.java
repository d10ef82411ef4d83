package via.rider.controllers.map;

import com.google.android.gms.maps.model.LatLng;

/** The drop-off marker, placed where its location provider says (read anew each time). */
public final class DropoffMarkerController {
    private DropoffMarkerController() {
    }

    public interface LocationProvider {
        LatLng getLocation();
    }
}
