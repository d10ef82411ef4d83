/*
 * Carries one final boolean, set at construction and read through isExpanded.
 */
package via.rider.eventbus.event;

public class ProposalViewStateEvent {

    private final boolean expanded;

    public ProposalViewStateEvent(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
