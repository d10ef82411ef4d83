/*
 * Holds a passenger count and a passenger list; the same list reference is both this class's own
 * field and the parent PaymentEvent's payload, so getPassengers and getPayload return one object.
 * The count is kept as given and is never checked against the list's size.
 */
package via.rider.eventbus.event;

import java.util.List;
import via.rider.frontend.model.passengers.PlusOneType;

public class EstimateNewRideEvent extends PaymentEvent {

    private final int passengerCount;
    private final List<PlusOneType> passengers;

    public EstimateNewRideEvent(int passengerCount, List<PlusOneType> passengers) {
        // The passengers are the payload the accepted proposal controller applies.
        super(passengers);
        this.passengerCount = passengerCount;
        this.passengers = passengers;
    }

    public int getPassengerCount() {
        return passengerCount;
    }

    public List<PlusOneType> getPassengers() {
        return passengers;
    }
}
