/*
 * Carries one final visibility flag from the constructor; InRideVisibilityEvent extends it without
 * adding state.
 */
package via.rider.eventbus.event;

public class InRideViewVisibilityChangeEvent {

    private final boolean visible;

    public InRideViewVisibilityChangeEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
