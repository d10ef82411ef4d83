package via.rider.util.location.geocoding;

import com.google.android.gms.maps.model.LatLng;

/** Names a map position without looking its address up (e.g. the label of the zone it lies in). */
public interface AddressFormatter {
    String format(LatLng location);
}
