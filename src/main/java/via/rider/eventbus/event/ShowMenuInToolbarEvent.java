/*
 * Carries one final flag, fixed at construction and returned by isVisible.
 */
package via.rider.eventbus.event;

public class ShowMenuInToolbarEvent {

    private final boolean visible;

    public ShowMenuInToolbarEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
