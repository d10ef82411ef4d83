/*
 * Carries one final boolean, fixed at construction and returned unchanged by isTracking.
 */
package via.rider.eventbus.event;

public class LocationTrackingEvent {

    private final boolean tracking;

    public LocationTrackingEvent(boolean tracking) {
        this.tracking = tracking;
    }

    public boolean isTracking() {
        return tracking;
    }
}
