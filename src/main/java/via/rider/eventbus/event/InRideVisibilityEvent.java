/*
 * Adds nothing to InRideViewVisibilityChangeEvent; the flag passes straight to the parent.
 */
package via.rider.eventbus.event;

public class InRideVisibilityEvent extends InRideViewVisibilityChangeEvent {

    public InRideVisibilityEvent(boolean visible) {
        super(visible);
    }
}
