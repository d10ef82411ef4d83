/*
 * Wraps refreshMapState in a Runnable so a map redraw can be posted or scheduled.
 */
package via.rider.activities;

/**
 * Redraws the map state.
 */
class RefreshRunnable implements Runnable {
    final MapActivity activity;

    RefreshRunnable(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshMapState();
    }
}
