/*
 * Packs a requested drop-off point, an actual drop-off point and a delay value into a string map,
 * turning each coordinate and the int into text with String.valueOf. The raw values are also kept
 * as fields.
 */
package via.rider.activities;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

class DropoffParams extends HashMap<String, String> {
    final LatLng actualDropoff;
    final MapActivity mapActivity;
    final int lpDelayResetDropoffAnim;
    final LatLng requestedDropoff;

    DropoffParams(MapActivity mapActivity, LatLng requestedDropoff, LatLng actualDropoff, int lpDelayResetDropoffAnim) {
        this.mapActivity = mapActivity;
        this.requestedDropoff = requestedDropoff;
        this.actualDropoff = actualDropoff;
        this.lpDelayResetDropoffAnim = lpDelayResetDropoffAnim;
        // Both points must be non-null, since their coordinates are read here.
        put("requested_dropoff_lat", String.valueOf(requestedDropoff.latitude));
        put("requested_dropoff_lng", String.valueOf(requestedDropoff.longitude));
        put("actual_dropoff_lat", String.valueOf(actualDropoff.latitude));
        put("actual_dropoff_lng", String.valueOf(actualDropoff.longitude));
        put("lp_delay_reset_dropoff_anim", String.valueOf(lpDelayResetDropoffAnim));
    }
}
