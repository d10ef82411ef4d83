/*
 * Carries one final flag, set at construction, that isEnabled returns unchanged.
 */
package via.rider.eventbus.event;

public class BookRideButtonEvent {

    private final boolean enabled;

    public BookRideButtonEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
