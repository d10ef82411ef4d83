/*
 * Bundles the before and after of a passenger change: two selection strings and two lists of
 * PlusOneType, all set once in the constructor. The fields are final, but the lists are stored as
 * passed rather than copied, so a caller that later modifies one changes what every receiver sees
 * through the getters.
 */
package via.rider.eventbus.event;

import java.util.List;
import via.rider.frontend.model.passengers.PlusOneType;

public class ChangePassengersConfirmEvent {

    private final String previousSelection;
    private final String currentSelection;
    private final List<PlusOneType> oldPassengers;
    private final List<PlusOneType> newPassengers;

    public ChangePassengersConfirmEvent(String previousSelection, String currentSelection, List<PlusOneType> oldPassengers, List<PlusOneType> newPassengers) {
        this.previousSelection = previousSelection;
        this.currentSelection = currentSelection;
        this.oldPassengers = oldPassengers;
        this.newPassengers = newPassengers;
    }

    public String getPreviousSelection() {
        return previousSelection;
    }

    public String getCurrentSelection() {
        return currentSelection;
    }

    public List<PlusOneType> getOldPassengers() {
        return oldPassengers;
    }

    public List<PlusOneType> getNewPassengers() {
        return newPassengers;
    }
}
