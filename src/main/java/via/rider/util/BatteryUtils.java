/*
 * Reads the battery charge and charging state from the sticky ACTION_BATTERY_CHANGED broadcast,
 * and the power-save flag from PowerManager. Each call fetches the broadcast again, so a level and
 * a charging state read one after the other can come from different broadcasts.
 */
package via.rider.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import via.rider.ViaRiderApplication;

/** The phone's battery, read from the last battery broadcast. */
public final class BatteryUtils {

    private BatteryUtils() {
    }

    /** The charge in percent, or -1 when unknown. */
    public static Integer getBatteryLevel() {
        Intent battery = batteryStatus();
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer percent of level over scale, for example level 45 on scale 50 gives 90. A
        // missing level, or a missing or zero scale, gives -1 instead of dividing.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    public static boolean isCharging() {
        Intent battery = batteryStatus();
        // A missing intent or status becomes -1, which matches neither status, so the battery
        // counts as not charging.
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public static boolean isPowerSaveModeOn() {
        PowerManager power = (PowerManager) ViaRiderApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        return power != null && power.isPowerSaveMode();
    }

    private static Intent batteryStatus() {
        // With a null receiver nothing is registered; the call only returns the last sticky
        // battery broadcast, or null when there is none.
        return ViaRiderApplication.getInstance().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
