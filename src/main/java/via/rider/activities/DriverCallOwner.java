package via.rider.activities;

/** The map screen asking the driver to call the rider; the answer comes back to it. */
class DriverCallOwner {
    final MapActivity activity;

    DriverCallOwner(MapActivity activity) {
        this.activity = activity;
    }
}
