/*
 * An immutable event carrying one visibility flag, fixed at construction.
 */
package via.rider.eventbus.event;

public class AcceptedProposalViewVisibilityEvent {

    private final boolean visible;

    public AcceptedProposalViewVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
