package via.rider.activities;

/**
 * A request took too long: the progress layout is hidden.
 */
class TimeoutRunnable implements Runnable {
    final MapActivity activity;

    TimeoutRunnable(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideProgressLayout();
    }
}
