package via.rider.activities;

/**
 * Once the accepted proposal sheet has collapsed, the camera moves to the current location.
 */
class LocationCollapseCallback implements Runnable {
    final MapActivity activity;

    LocationCollapseCallback(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getMapFragment().moveToCurrentLocation();
    }
}
