/*
 * Adds nothing to AutocompleteZoomModeCancelEvent; the restore flag goes straight to the parent.
 */
package via.rider.eventbus.event;

public class ZoomModeCancelEvent extends AutocompleteZoomModeCancelEvent {

    public ZoomModeCancelEvent(boolean restoreMarkers) {
        super(restoreMarkers);
    }
}
