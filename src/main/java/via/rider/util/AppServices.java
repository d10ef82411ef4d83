package via.rider.util;

/** The app-wide services started with the process. */
public final class AppServices {

    private static final AppServices INSTANCE = new AppServices();

    private AppServices() {
    }

    public static AppServices get() {
        return INSTANCE;
    }

    /** Creates the background executor that runs work and location requests. */
    public void start() {
        BackgroundExecutor.getInstance();
    }
}
