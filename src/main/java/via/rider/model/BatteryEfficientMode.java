package via.rider.model;

import android.content.Context;

import viavan.rider.R;

/** Why the app offers to save battery: the system's power saving is on, or the battery is low. */
public enum BatteryEfficientMode {
    NONE(0), POWER_SAVE_ON(R.string.battery_mode_power_save_on), LOW_BATTERY(R.string.battery_mode_low_battery);

    private final int descriptionRes;

    BatteryEfficientMode(int descriptionRes) {
        this.descriptionRes = descriptionRes;
    }

    /** The prompt text for this reason; empty for NONE. */
    public String getDescription(Context context) {
        return descriptionRes == 0 ? "" : context.getString(descriptionRes);
    }
}
