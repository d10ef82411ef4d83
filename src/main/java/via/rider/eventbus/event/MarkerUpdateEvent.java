/*
 * Carries two independent flags, one for the dropoff marker and one for the pickup marker, set
 * together in the constructor. Dropoff comes first in the argument list, so swapping the two
 * arguments swaps their meaning without any compile error.
 */
package via.rider.eventbus.event;

public class MarkerUpdateEvent {

    private final boolean dropoffMarkerShown;
    private final boolean pickupMarkerShown;

    public MarkerUpdateEvent(boolean dropoffMarkerShown, boolean pickupMarkerShown) {
        this.dropoffMarkerShown = dropoffMarkerShown;
        this.pickupMarkerShown = pickupMarkerShown;
    }

    public boolean isDropoffMarkerShown() {
        return dropoffMarkerShown;
    }

    public boolean isPickupMarkerShown() {
        return pickupMarkerShown;
    }
}
