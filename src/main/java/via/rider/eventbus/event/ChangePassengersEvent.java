/*
 * Adds no state to ChangePassengersConfirmEvent; its constructor hands all four values to the
 * parent in the same order, so the getters come from there unchanged.
 */
package via.rider.eventbus.event;

import java.util.List;
import via.rider.frontend.model.passengers.PlusOneType;

public class ChangePassengersEvent extends ChangePassengersConfirmEvent {

    public ChangePassengersEvent(String previousSelection, String currentSelection, List<PlusOneType> oldPassengers, List<PlusOneType> newPassengers) {
        super(previousSelection, currentSelection, oldPassengers, newPassengers);
    }
}
