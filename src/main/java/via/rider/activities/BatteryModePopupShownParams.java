package via.rider.activities;

import java.util.HashMap;
import via.rider.model.BatteryEfficientMode;

/**
 * Attributes of the battery-efficient mode popup being shown.
 */
class BatteryModePopupShownParams extends HashMap<String, String> {
    final MapActivity activity;

    BatteryModePopupShownParams(MapActivity activity, BatteryEfficientMode mode) {
        this.activity = activity;
        put("mode", String.valueOf(mode));
    }
}
