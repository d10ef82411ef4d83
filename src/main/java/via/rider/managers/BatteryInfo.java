/*
 * Reads the battery charge once from the sticky battery broadcast as a whole percent, with -1
 * meaning unknown.
 */
package via.rider.managers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** The battery level from the system's last battery broadcast, when the system has sent one. */
public final class BatteryInfo {
    private final int level;

    private BatteryInfo(int level) {
        this.level = level;
    }

    public static BatteryInfo from(Context context) {
        // With a null receiver nothing is registered; the call only returns the last sticky
        // battery intent, or null if none was sent.
        Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (status == null) {
            return new BatteryInfo(-1);
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // E.g. level 45 of scale 50 gives 45 * 100 / 50 = 90; a missing extra or a zero scale
        // gives -1.
        return new BatteryInfo(level >= 0 && scale > 0 ? level * 100 / scale : -1);
    }

    public boolean isAvailable() {
        return level >= 0;
    }

    /** Percent, 0 to 100. */
    public int getLevel() {
        return level;
    }
}
