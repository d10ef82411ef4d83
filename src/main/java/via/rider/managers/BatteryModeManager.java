package via.rider.managers;

/**
 * The battery saving mode of this run: while it is on, the map screen sends heartbeats less often
 * during a ride, at the intervals below (milliseconds).
 */
public final class BatteryModeManager {
    private static final BatteryModeManager INSTANCE = new BatteryModeManager();
    private volatile boolean enabled;

    public enum HeartbeatInterval {
        WFR_VAN_CLOSE(15000), WFR_VAN_FAR(30000), BOARDED(30000);

        private final int delay;

        HeartbeatInterval(int delay) {
            this.delay = delay;
        }

        public int getDelay() {
            return delay;
        }
    }

    private BatteryModeManager() {
    }

    public static BatteryModeManager getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isBatteryEfficient() {
        return enabled;
    }

    public boolean isBatteryEfficientModeOn() {
        return enabled;
    }
}
