package via.rider.managers;

/** Whether the rider's session on the map screen is active (the screen is in front). */
public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private volatile boolean active;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}
