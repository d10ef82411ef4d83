/*
 * Carries one final boolean, set in the constructor and exposed by isDropoffSet.
 */
package via.rider.eventbus.event;

public class DropoffStateEvent {

    private final boolean dropoffSet;

    public DropoffStateEvent(boolean dropoffSet) {
        this.dropoffSet = dropoffSet;
    }

    public boolean isDropoffSet() {
        return dropoffSet;
    }
}
