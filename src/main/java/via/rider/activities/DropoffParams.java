package via.rider.activities;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

/**
 * Every value is stored through String.valueOf, e.g. latitude 40.7 becomes "40.7". Both LatLng
 * arguments must be non-null.
 */
class DropoffParams extends HashMap<String, String> {
    final LatLng actualDropoff;
    final MapActivity mapActivity;
    final int lpDelayResetDropoffAnim;
    final LatLng requestedDropoff;

    DropoffParams(MapActivity mapActivity2, LatLng latLng, LatLng latLng2, int i) {
        this.mapActivity = mapActivity2;
        this.requestedDropoff = latLng;
        this.actualDropoff = latLng2;
        this.lpDelayResetDropoffAnim = i;
        put("requested_dropoff_lat", String.valueOf(latLng.latitude));
        put("requested_dropoff_lng", String.valueOf(latLng.longitude));
        put("actual_dropoff_lat", String.valueOf(latLng2.latitude));
        put("actual_dropoff_lng", String.valueOf(latLng2.longitude));
        put("lp_delay_reset_dropoff_anim", String.valueOf(i));
    }
}
