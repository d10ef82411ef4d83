/*
 * Carries one final boolean, set at construction and read through isShown.
 */
package via.rider.eventbus.event;

public class InRideInfoEvent {

    private final boolean shown;

    public InRideInfoEvent(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }
}
