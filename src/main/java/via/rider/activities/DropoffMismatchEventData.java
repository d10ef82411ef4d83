package via.rider.activities;

import java.util.HashMap;

/**
 * Attributes of the dropoff position mismatch: the reason and the reset animation delay used.
 */
class DropoffMismatchEventData extends HashMap<String, String> {
    final MapActivity activity;

    DropoffMismatchEventData(MapActivity activity, String reason, int animationDuration) {
        this.activity = activity;
        put("reason", reason);
        put("delay_reset_dropoff_anim", String.valueOf(animationDuration));
    }
}
