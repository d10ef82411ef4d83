/*
 * Holds one final boolean; isShown and isVisible both return that same field, so they never
 * differ.
 */
package via.rider.eventbus.event;

public class MapOverlayEvent {

    private final boolean shown;

    public MapOverlayEvent(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }

    public boolean isVisible() {
        return shown;
    }
}
