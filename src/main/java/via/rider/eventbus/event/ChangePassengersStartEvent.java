/*
 * Pairs a label string with a list of PlusOneType, both set once at construction; the list
 * reference is kept as given, not copied, so later changes to it show through getPlusOneTypes.
 */
package via.rider.eventbus.event;

import java.util.List;
import via.rider.frontend.model.passengers.PlusOneType;

public class ChangePassengersStartEvent {

    private final String label;
    private final List<PlusOneType> plusOneTypes;

    public ChangePassengersStartEvent(String label, List<PlusOneType> plusOneTypes) {
        this.label = label;
        this.plusOneTypes = plusOneTypes;
    }

    public String getLabel() {
        return label;
    }

    public List<PlusOneType> getPlusOneTypes() {
        return plusOneTypes;
    }
}
