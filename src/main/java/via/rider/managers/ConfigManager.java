package via.rider.managers;

import via.rider.frontend.response.HeartBeatResponse;

/** The server's current ride configuration: what the last heartbeat carried. */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** Null before the first heartbeat is answered. */
    public HeartBeatResponse getConfig() {
        return RideApi.getInstance().getLastHeartBeatResponse();
    }
}
