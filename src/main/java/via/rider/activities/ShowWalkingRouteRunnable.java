package via.rider.activities;

/**
 * Recomputes the walking route shown on the map.
 */
class ShowWalkingRouteRunnable implements Runnable {
    final MapActivity activity;

    ShowWalkingRouteRunnable(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateWalkingRoute();
    }
}
