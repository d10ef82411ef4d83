package via.rider.managers;

import via.rider.frontend.response.HeartBeatResponse;

/** The server's current ride configuration: what the last heartbeat carried. */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    /** Before the first heartbeat is answered: no ride, no trip support. */
    private static final HeartBeatResponse NONE_YET = new HeartBeatResponse(null, null, null, null, null, null, null, null, null, null, null, null);

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** The last heartbeat's answer, or an empty one before the first. */
    public HeartBeatResponse getConfig() {
        HeartBeatResponse last = RideApi.getInstance().getLastHeartBeatResponse();
        return last != null ? last : NONE_YET;
    }
}
