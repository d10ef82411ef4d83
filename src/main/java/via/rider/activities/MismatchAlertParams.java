/*
 * Analytics attribute map that describes a drop-off mismatch alert and its reset-animation delay.
 */
package via.rider.activities;

import java.util.HashMap;

class MismatchAlertParams extends HashMap<String, String> {
    final MapActivity mapActivity;
    final String destinationAddress;
    final int dropoffDelay;

    MismatchAlertParams(MapActivity mapActivity, String destinationAddress, int dropoffDelay) {
        this.mapActivity = mapActivity;
        this.destinationAddress = destinationAddress;
        this.dropoffDelay = dropoffDelay;

        // The flag comes from the address. A null address gives "false", and the address entry is
        // then stored as a null value.
        put("show_mismatch_alert", String.valueOf(destinationAddress != null));
        put("destination_address", destinationAddress);
        // The delay is stored as decimal text, so 1500 becomes "1500".
        put("lp_delay_reset_dropoff_anim", String.valueOf(dropoffDelay));
    }
}
