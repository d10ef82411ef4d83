package via.rider.activities;

/**
 * Starts a heartbeat unless one is running or the activity is finishing.
 */
class HeartbeatRunnable implements Runnable {
    final MapActivity activity;

    HeartbeatRunnable(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.startHeartbeatIfIdle();
        }
    }
}
