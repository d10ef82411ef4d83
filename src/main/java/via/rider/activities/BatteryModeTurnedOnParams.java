package via.rider.activities;

import java.util.HashMap;
import via.rider.model.BatteryEfficientMode;

/**
 * Attributes of the battery-efficient mode being turned on.
 */
class BatteryModeTurnedOnParams extends HashMap<String, String> {
    final MapActivity activity;

    BatteryModeTurnedOnParams(MapActivity activity, BatteryEfficientMode mode) {
        this.activity = activity;
        put("mode", String.valueOf(mode));
    }
}
