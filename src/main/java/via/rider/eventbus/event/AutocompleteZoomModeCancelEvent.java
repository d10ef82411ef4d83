/*
 * Carries a single immutable flag, set in the constructor and read back through
 * shouldRestoreMarkers.
 */
package via.rider.eventbus.event;

public class AutocompleteZoomModeCancelEvent {

    private final boolean restoreMarkers;

    public AutocompleteZoomModeCancelEvent(boolean restoreMarkers) {
        this.restoreMarkers = restoreMarkers;
    }

    public boolean shouldRestoreMarkers() {
        return restoreMarkers;
    }
}
