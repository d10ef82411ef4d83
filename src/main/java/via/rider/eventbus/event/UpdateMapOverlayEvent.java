/*
 * Adds nothing to MapOverlayEvent; the shown flag passes straight to the parent.
 */
package via.rider.eventbus.event;

public class UpdateMapOverlayEvent extends MapOverlayEvent {

    public UpdateMapOverlayEvent(boolean shown) {
        super(shown);
    }
}
