package via.rider.managers;

/** The app's configuration handle handed to the deep-link intents; one per process (see Holder). */
public final class AppConfigManager {

    private AppConfigManager() {
    }

    public static final class Holder {
        private static AppConfigManager instance;

        public static synchronized AppConfigManager getInstance() {
            if (instance == null) {
                instance = new AppConfigManager();
            }
            return instance;
        }
    }
}
